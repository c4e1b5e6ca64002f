// Stand-in for the Play services result type (not served by any registry here).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
