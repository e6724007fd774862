// Stand-in for the Mobile-Ads settings-manager creator: builds an ads client that does nothing.
package b.c.b.a.g.a;

import android.content.Context;

public class jc2 {
    public jc2(dc2 factory, Context context) {
    }

    public qd2 b(Context context, boolean remote) {
        return new NoAdsClient();
    }

    /** Ads never load, so the client has nothing to do for any call. */
    private static final class NoAdsClient implements qd2 {
        @Override
        public void h4(df2 listener) {
        }

        @Override
        public void D4(r9 adapter) {
        }

        @Override
        public void P0() {
        }

        @Override
        public void a7(String appId, b.c.b.a.e.b_2<?> wrapped) {
        }

        @Override
        public void R3(rf2 configuration) {
        }
    }
}
