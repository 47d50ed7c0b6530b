/*
 * Base class for the receiving side of a Binder interface. The constructor attaches the object
 * under a descriptor. onTransact lets Binder handle system codes first; for other codes it checks
 * the caller's interface token against that descriptor and then passes the call to a().
 */
package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zaa extends Binder implements IInterface {
    public static zac zaa_3;

    public zaa(String descriptor) {
        attachInterface(this, descriptor);
    }

    /**
     * Returns false, which reports the code as unhandled, unless this method is overridden.
     */
    public boolean a(int code, Parcel data, Parcel reply, int flags) {
        return false;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // codes above the user call range are handled by Binder itself
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException when the token in the parcel differs from this object's
            // descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return a(code, data, reply, flags);
    }
}
