// Stand-in for Google Identity (sign-in service not rebuilt): only used as a field type.
package com.google.android.gms.auth.api.identity;

public final class BeginSignInRequest {
    private BeginSignInRequest() {
    }
}
