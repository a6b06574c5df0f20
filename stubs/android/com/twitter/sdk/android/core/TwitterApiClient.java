// Stand-in for Twitter Kit's TwitterApiClient (not served): gives the statuses service.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

public abstract class TwitterApiClient {

    public abstract StatusesService getStatusesService();
}
