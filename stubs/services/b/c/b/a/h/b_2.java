// Stand-in for Play-services LocationSettingsRequest (the requests whose settings are checked).
package b.c.b.a.h;

import com.google.android.gms.location.LocationRequest;

import java.util.List;

public class b_2 {
    private final List<LocationRequest> requests;
    private final boolean alwaysShow;

    public b_2(List<LocationRequest> requests, boolean alwaysShow, boolean needBle, Object configuration) {
        this.requests = requests;
        this.alwaysShow = alwaysShow;
    }
}
