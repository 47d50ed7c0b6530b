package com.jalrera.travelizeultrastd.model;

import androidx.annotation.Keep;

/**
 * Reply of postToGetCaption; no caller reads a field of it.
 */
@Keep
public class CaptionModel {
}
