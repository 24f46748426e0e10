package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.YearMonth;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The campus stand-in's rules, through form POSTs as the app sends them (fresh state per test). */
public class CampusServerTest {
    private static final String TEACHER = "21579", PARENT = "26946";
    private final OkHttpClient client = new OkHttpClient();
    private CampusServer server;

    @Before
    public void up() {
        server = CampusServer.start(0);
    }

    @After
    public void down() {
        server.stop();
    }

    private JsonObject post(String path, String... kv) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(server.urlHead() + path).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    private JsonObject login(String userCode, String passWord, String roleType) throws IOException {
        return post("/httpUserLogin?", "userCode", userCode, "passWord", passWord, "roleType", roleType);
    }

    /** userId, loginSignId of a fresh login. */
    private String[] signIn(String userCode, String roleType) throws IOException {
        JsonObject user = login(userCode, "abc123", roleType).getAsJsonArray("requestBody").get(0).getAsJsonObject();
        return new String[]{user.get("userId").getAsString(), user.get("loginSignId").getAsString()};
    }

    private JsonObject call(String[] who, String path, String... kv) throws IOException {
        String[] all = new String[kv.length + 4];
        all[0] = "userId"; all[1] = who[0]; all[2] = "loginSignId"; all[3] = who[1];
        System.arraycopy(kv, 0, all, 4, kv.length);
        return post(path, all);
    }

    private static String status(JsonObject reply) {
        return reply.get("requestStatus").getAsString();
    }

    private static JsonArray body(JsonObject reply) {
        assertEquals(reply.toString(), "success", status(reply));
        JsonElement body = reply.get("requestBody");
        return body.isJsonArray() ? body.getAsJsonArray() : null;
    }

    private static boolean hasId(JsonArray rows, String id) {
        for (JsonElement row : rows) if (row.getAsJsonObject().get("id").getAsString().equals(id)) return true;
        return false;
    }

    @Test
    public void loginChecksPasswordAndRoleAndKeepsOnlyTheNewestSign() throws IOException {
        assertEquals("2", login("13800000001", "wrong1", TEACHER).get("requestBody").getAsString());
        assertEquals("3", login("13800000001", "abc123", PARENT).get("requestBody").getAsString());
        assertEquals("1", login("13700000000", "abc123", TEACHER).get("requestBody").getAsString());

        JsonObject ok = login("13800000001", "abc123", TEACHER);
        JsonObject user = body(ok).get(0).getAsJsonObject();
        assertEquals("1", user.get("schoolManager").getAsString());
        assertEquals(2, ok.getAsJsonArray("subjectList").size());
        String[] first = {user.get("userId").getAsString(), user.get("loginSignId").getAsString()};
        assertEquals(4, body(call(first, "/httpGetGroupNewsCount?")).size());

        String[] second = signIn("13800000001", TEACHER);
        assertEquals("1", call(first, "/httpGetGroupNewsCount?").get("loginStatu").getAsString());
        assertEquals("1", post("/httpGetGroupNewsCount?", "userId", first[0]).get("loginStatu").getAsString());
        body(call(second, "/httpUserLoginOut?"));
        assertEquals("1", call(second, "/httpGetFamousTroopsList?", "pageIndex", "1").get("loginStatu").getAsString());
    }

    @Test
    public void listsPageAndReadSignsArePerUser() throws IOException {
        String[] parent = signIn("13900000001", PARENT), teacher = signIn("13800000002", TEACHER);
        // the app asks for the school notice list with a double slash and no '?'
        JsonArray page1 = body(call(parent, "//httpGetSchoolNoticeList", "pageIndex", "1"));
        assertEquals(CampusServer.PAGE_SIZE, page1.size());
        assertEquals(2, body(call(parent, "//httpGetSchoolNoticeList", "pageIndex", "2")).size());
        assertEquals(0, body(call(parent, "//httpGetSchoolNoticeList", "pageIndex", "3")).size());
        assertEquals("1", body(call(parent, "/httpGetGroupNewsCount?")).get(1).getAsJsonObject().get("unRead").getAsString());

        body(call(parent, "/httpUpdateClassNoticeReleaseReadSign?", "id", "3", "messageType", "2"));
        JsonObject row = body(call(parent, "//httpGetSchoolNoticeList", "pageIndex", "1")).get(2).getAsJsonObject();
        assertEquals("3", row.get("id").getAsString());
        assertEquals("1", row.get("sReadSign").getAsString());
        row = body(call(teacher, "//httpGetSchoolNoticeList", "pageIndex", "1")).get(2).getAsJsonObject();
        assertEquals("0", row.get("sReadSign").getAsString());
        // a council meeting is not a parent's to mark
        assertEquals("fail", status(call(parent, "/httpUpdateClassNoticeReleaseReadSign?", "id", "11", "messageType", "4")));
    }

    @Test
    public void newNoticesReachTheirClassesAndOnlyTheCreatorDeletesForAll() throws IOException {
        String[] author = signIn("13800000001", TEACHER), other = signIn("13800000002", TEACHER);
        String[] parent = signIn("13900000001", PARENT), otherParent = signIn("13900000002", PARENT);
        assertEquals("fail", status(call(other, "/httpDoAddClassOrParentsOrSchoolNotice?", "messageType", "2", "title", "t", "content", "c")));
        assertEquals("fail", status(call(author, "/httpDoAddClassOrParentsOrSchoolNotice?", "messageType", "3", "title", "t", "content", "c", "classCode", "c801")));
        String id = body(call(author, "/httpDoAddClassOrParentsOrSchoolNotice?", "messageType", "3", "title", "作业", "content", "背诵",
                "classCode", "c701")).get(0).getAsJsonObject().get("id").getAsString();
        JsonObject newest = body(call(parent, "/httpGetClassNoticeList?", "pageIndex", "1")).get(0).getAsJsonObject();
        assertEquals(id, newest.get("id").getAsString());
        assertEquals("0", newest.get("sReadSign").getAsString());
        assertFalse(hasId(body(call(otherParent, "/httpGetClassNoticeList?", "pageIndex", "1")), id));

        assertEquals("fail", status(call(parent, "/httpDelClassNoticeReleaseReadSign?", "id", id, "messageType", "3", "isCreator", "1")));
        body(call(parent, "/httpDelClassNoticeReleaseReadSign?", "id", id, "messageType", "3", "isCreator", "0"));
        assertFalse(hasId(body(call(parent, "/httpGetClassNoticeList?", "pageIndex", "1")), id));
        assertTrue(hasId(body(call(author, "/httpGetClassNoticeList?", "pageIndex", "1")), id));
        body(call(author, "/httpDelClassNoticeReleaseReadSign?", "id", id, "messageType", "3", "isCreator", "1"));
        assertFalse(hasId(body(call(author, "/httpGetClassNoticeList?", "pageIndex", "1")), id));
    }

    @Test
    public void passwordChangesNeedTheOldPasswordOrAVerificationCode() throws IOException {
        String[] user = signIn("13900000001", PARENT);
        assertEquals("fail", status(call(user, "/httpModifyNewPassByOldPass?", "oldPassWord", "wrong1", "newPassWord", "new123")));
        body(call(user, "/httpModifyNewPassByOldPass?", "oldPassWord", "abc123", "newPassWord", "new123"));
        assertEquals("2", login("13900000001", "abc123", PARENT).get("requestBody").getAsString());
        body(login("13900000001", "new123", PARENT));

        String[] reset = {"userCode", "13900000001", "roleType", PARENT, "passWord", "reset9"};
        assertEquals("fail", status(post("/httpModifyUserPassWord?", reset)));
        assertEquals("2", login("13900000001", "reset9", PARENT).get("requestBody").getAsString());
        body(post("/httpModifyUserPassWord?", "userCode", "13900000001", "roleType", PARENT, "passWord", "reset9", "vCode", "4321"));
        body(login("13900000001", "reset9", PARENT));
    }

    @Test
    public void lessonsAreFilteredByTheAskedTimes() throws IOException {
        String[] teacher = signIn("13800000001", TEACHER);
        YearMonth month = YearMonth.now();
        JsonArray lessons = body(call(teacher, "/httpGetLessonPublishList?",
                "beginTime", month.atDay(1) + " 00:00:00", "endTime", month.atEndOfMonth() + " 23:59:59"));
        // 301 is today, 304 and 305 are 40 days away, 302 is another teacher's class
        assertTrue(hasId(lessons, "301"));
        assertFalse(hasId(lessons, "304") || hasId(lessons, "305") || hasId(lessons, "302"));
        assertEquals("fail", status(call(teacher, "/httpGetLessonPublishList?", "beginTime", "", "endTime", "")));
    }
}
