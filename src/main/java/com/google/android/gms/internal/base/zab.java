/*
 * Sending side of a Binder interface. a() obtains a parcel that already carries the descriptor as
 * its interface token, and the caller then writes the arguments. b() sends the parcel as a two-way
 * call, and c() sends it as a one-way call with code 1. Both senders recycle the data parcel in
 * finally, so the parcel must not be touched after either call.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zab implements IInterface {
    public final IBinder zaa;
    public final String zab;

    public zab(IBinder binder, String descriptor) {
        this.zaa = binder;
        this.zab = descriptor;
    }

    public final Parcel a() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.zab);
        return data;
    }

    @Override
    public IBinder asBinder() {
        return this.zaa;
    }

    public final void b(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.zaa.transact(code, data, reply, 0);
            // Rethrows an exception that the remote side wrote into the reply parcel.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    // one-way transaction; a RemoteException is passed on unchecked
    public final void c(Parcel data) {
        try {
            try {
                // With FLAG_ONEWAY no reply parcel is given and the call does not wait for the
                // remote side.
                this.zaa.transact(1, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Type erasure makes the cast unchecked, so any Throwable, checked ones included, escapes
     * without being declared. The RuntimeException return type only lets callers write throw in
     * front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
