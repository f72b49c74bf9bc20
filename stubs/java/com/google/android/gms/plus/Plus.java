// Stand-in for Google+ (Plus): the API, its scopes and the signed-in person of the stand-in device.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final People PeopleApi = new People();

    public static final class People {
        /** The account of the stand-in device while the client is connected, else null. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? Person.fromSettings() : null;
        }
    }
}
