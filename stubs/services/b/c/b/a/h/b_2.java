// Stand-in for Play-services LocationSettingsRequest (the requests whose settings are checked).
package b.c.b.a.h;

import com.google.android.gms.location.LocationRequest;

import java.util.List;

public class b_2 {
    public b_2(List<LocationRequest> requests, boolean alwaysShow, boolean needBle, Object configuration) {
    }
}
