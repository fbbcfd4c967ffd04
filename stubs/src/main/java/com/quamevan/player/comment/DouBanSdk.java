// Stand-in for the Douban comment SDK (DouBanSdk, which the comment package calls unimported):
// a plain client of the stand-in server's comment site (comment.videoapp.example, stubserver.PlayStub).
package com.quamevan.player.comment;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Film comments from Douban's web service: DouBanSearch finds the Douban subject of a film by its
 * name, year, directors and actors; DouBanInterests reads the subject's short comments. The calls
 * block, so run them off the main thread.
 * <pre>
 * GET API/subject_search?q=NAME
 *     {"subjects": [{"id": "1", "title": "NAME", "year": "2019", "directors": ["..."], "casts": ["..."]}]}
 * GET API/subject/ID/interests?order_by=hot&amp;start=0&amp;count=20
 *     {"interests": [{"user": {"name": "...", "avatar": "http://..."}, "rating": {"value": 4},
 *                     "create_time": "2019-05-01 12:00:00", "comment": "...", "vote_count": 12}]}
 * </pre>
 */
public class DouBanSdk {
    private static final String API = "http://comment.videoapp.example/douban/";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * The answer's JSON, or null when the service could not be asked or did not answer 2xx.
     */
    private static JSONObject get(HttpUrl url) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            Log.w("DouBanSdk", e);
            return null;
        }
    }

    /**
     * Finds the film among the subjects of its name: the title must be the name, the year the
     * film's year when both are known; of those, the one sharing the most directors and actors.
     */
    public static class DouBanSearch {
        private final String name;
        private final List<String> directors;
        private final List<String> actors;
        private final Integer year;
        private String douBanId;

        public DouBanSearch(String name, List<String> directors, List<String> actors, Integer year) {
            this.name = name == null ? "" : name.trim();
            this.directors = directors;
            this.actors = actors;
            this.year = year;
        }

        /**
         * True when the film was found; its id is then getDouBanId().
         */
        public Boolean search() {
            douBanId = null;
            if (name.isEmpty()) {
                return false;
            }
            JSONObject answer = get(HttpUrl.parse(API + "subject_search").newBuilder()
                    .addQueryParameter("q", name).build());
            JSONArray subjects = answer == null ? null : answer.optJSONArray("subjects");
            if (subjects == null) {
                return false;
            }
            int best = -1;
            for (int i = 0; i < subjects.length(); i++) {
                JSONObject subject = subjects.optJSONObject(i);
                if (subject == null || !name.equals(subject.optString("title").trim())) {
                    continue;
                }
                String subjectYear = subject.optString("year");
                if (year != null && year > 0 && !subjectYear.isEmpty() && !subjectYear.equals(String.valueOf(year))) {
                    continue;
                }
                int shared = shared(directors, subject.optJSONArray("directors"))
                        + shared(actors, subject.optJSONArray("casts"));
                if (shared > best) {
                    best = shared;
                    douBanId = subject.optString("id");
                }
            }
            return douBanId != null && !douBanId.isEmpty();
        }

        private static int shared(List<String> names, JSONArray others) {
            int count = 0;
            if (names == null || others == null) {
                return 0;
            }
            for (int i = 0; i < others.length(); i++) {
                if (names.contains(others.optString(i))) {
                    count++;
                }
            }
            return count;
        }

        public String getDouBanId() {
            return douBanId;
        }
    }

    /**
     * The short comments of one subject.
     */
    public static class DouBanInterests {
        private final String douBanId;

        public DouBanInterests(String douBanId) {
            this.douBanId = douBanId;
        }

        /**
         * count comments from start, in orderBy order ("hot": most voted first); null when the
         * service gave none.
         */
        public List<Interest> interests(String orderBy, int start, int count) {
            if (douBanId == null) {
                return null;
            }
            JSONObject answer = get(HttpUrl.parse(API + "subject").newBuilder()
                    .addPathSegment(douBanId).addPathSegment("interests")
                    .addQueryParameter("order_by", orderBy)
                    .addQueryParameter("start", String.valueOf(start))
                    .addQueryParameter("count", String.valueOf(count)).build());
            JSONArray items = answer == null ? null : answer.optJSONArray("interests");
            if (items == null) {
                return null;
            }
            List<Interest> result = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    result.add(new Interest(item));
                }
            }
            return result;
        }
    }

    public static class Interest {
        private final String name;
        private final int value;
        private final String create_time;
        private final String comment;
        private final int vote_count;
        private final String avatar;

        Interest(JSONObject item) {
            JSONObject user = item.optJSONObject("user");
            JSONObject rating = item.optJSONObject("rating");
            name = user == null ? "" : user.optString("name");
            avatar = user == null ? "" : user.optString("avatar");
            value = rating == null ? 0 : rating.optInt("value");
            create_time = item.optString("create_time");
            comment = item.optString("comment");
            vote_count = item.optInt("vote_count");
        }

        public String getName() {
            return name;
        }

        /**
         * The rating given, 0 when none.
         */
        public int getValue() {
            return value;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getComment() {
            return comment;
        }

        public int getVote_count() {
            return vote_count;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
