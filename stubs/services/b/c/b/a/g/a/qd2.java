// Stand-in for the Mobile-Ads settings-manager interface (IMobileAdsSettingManager).
package b.c.b.a.g.a;

import android.os.RemoteException;

/**
 * Ads settings calls, each may throw RemoteException.
 */
public interface qd2 {
    void h4(df2 listener) throws RemoteException;

    void D4(r9 adapter) throws RemoteException;

    void P0() throws RemoteException;

    void a7(String appId, b.c.b.a.e.b_2<?> wrapped) throws RemoteException;

    void R3(rf2 configuration) throws RemoteException;
}
