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

    /**
     * Each request parcel must start with the descriptor token, or the remote enforceInterface
     * rejects it; the caller writes its arguments after this and passes the parcel to b or c.
     */
    public final Parcel a() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.zab);
        return obtain;
    }

    @Override
    public IBinder asBinder() {
        return this.zaa;
    }

    /**
     * Blocking call. The data parcel is recycled here, so callers must not touch it afterwards;
     * readException rethrows any exception the remote side wrote into the reply.
     */
    public final void b(int code, Parcel data) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.zaa.transact(code, data, obtain, 0);
            obtain.readException();
        } finally {
            data.recycle();
            obtain.recycle();
        }
    }

    // one-way transaction; a RemoteException is passed on unchecked
    public final void c(Parcel data) {
        try {
            try {
                // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is given and the call does not
                // wait for the remote side.
                this.zaa.transact(1, data, null, 1);
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, so checked exceptions pass without
     * being declared; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
