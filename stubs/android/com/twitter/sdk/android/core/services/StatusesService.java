// Stand-in for Twitter Kit's StatusesService (not served): the home timeline call.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

import retrofit2.Call;

public interface StatusesService {

    Call<List<Tweet>> homeTimeline(Integer count, Long sinceId, Long maxId, Boolean trimUser,
                                   Boolean excludeReplies, Boolean contributeDetails, Boolean includeEntities);
}
