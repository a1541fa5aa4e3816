// Stand-in for the sales back end: login, SMS codes, password reset, company choice and invitations.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A user record holds its memberships in "companies": [{company_id, shop_id, role_id, role_name,
 * owner_id, sell_auth}]. A session is bound to one company (company_id "0" while the user has none).
 */
final class AuthArea implements Routes.Area {

    /** Phones that passed login step one, so that step two (changeCompany, sent before the token is stored) may pick a company. */
    private final Set<String> loggedInPhones = new java.util.HashSet<>();
    /** Password-reset tokens handed out by checkResetCode -> user_id. */
    private final java.util.Map<String, String> resetTokens = new java.util.HashMap<>();

    @Override
    public void register(Routes r) {
        r.openPost("/auth/login", this::login);
        r.openPost("/auth/loginRegCode", q -> {
            q.db.sendSms("login", q.need("phone"));
            return null;
        });
        // push "1": a customer's old or new phone (CustomerModifyPhoneActivity), checked by CustomerArea's phone change
        r.openPost("/auth/resetCode", q -> {
            String phone = q.need("phone");
            if (!"1".equals(q.str("push")) && q.db.find("user", "phone", phone) == null) {
                throw new Api.Fail("该手机号未注册");
            }
            q.db.sendSms("reset", phone);
            return null;
        });
        r.openPost("/auth/checkResetCode", q -> {
            JsonObject user = q.db.find("user", "phone", q.need("phone"));
            if (user == null || !q.db.takeSms("reset", q.need("phone"), q.need("code"))) {
                throw new Api.Fail("验证码错误");
            }
            String token = q.db.token();
            resetTokens.put(token, Store.s(user, "user_id"));
            return Store.obj("token", token);
        });
        r.openPost("/auth/resetPassword", q -> {
            String userId = resetTokens.remove(q.need("token"));
            if (userId == null) {
                throw new Api.Fail("验证已失效，请重新获取验证码");
            }
            q.db.find("user", "user_id", userId).addProperty("password", plain(q, q.need("password")));
            return null;
        });
        r.openGet("/auth/changeCompany", this::changeCompany);
        r.get("/user/my", q -> userInfo(q.db, q.user, q.companyId(), q.auth));
        r.get("/company/getUserCompanyList", q -> Store.page(companyList(q.db, q.user), q));
        r.post("/user/updatePassword", q -> {
            if (!plain(q, q.need("old_password")).equals(Store.s(q.user, "password"))) {
                throw new Api.Fail("原密码错误");
            }
            q.user.addProperty("password", plain(q, q.need("new_password")));
            q.user.addProperty("is_change_password", "1");
            return "";
        });
        r.get("/message/getApplyInviteMessage", q -> Store.page(invites(q, q.str("type", "2")), q));
        r.post("/message/dealMessage", this::dealMessage);
    }

    /** Password login (account + password), or SMS login (type "1" + code); an unknown phone logging in by SMS is registered without a company. */
    private Object login(Req q) {
        String phone = q.need("account");
        JsonObject user = q.db.find("user", "phone", phone);
        if ("1".equals(q.str("type"))) {
            if (!q.db.takeSms("login", phone, q.need("code"))) {
                throw new Api.Fail("验证码错误");
            }
            if (user == null) {
                user = q.db.insert("user", "user_id", Store.obj("phone", phone, "name", phone,
                        "is_change_password", "1", "companies", new JsonArray()));
            }
        } else if (user == null || !plain(q, q.need("password")).equals(Store.s(user, "password"))) {
            throw new Api.Fail("账号或密码错误");
        }
        JsonArray companies = user.getAsJsonArray("companies");
        String companyId = "0";
        if (companies.size() > 0) {
            companyId = Store.s(user, "last_company_id", Store.s(companies.get(0).getAsJsonObject(), "company_id"));
            if (membership(user, companyId) == null) {
                companyId = Store.s(companies.get(0).getAsJsonObject(), "company_id");
            }
        }
        // With one company the session starts in it, so its paid date counts now; with several the user picks first.
        if (companies.size() == 1) {
            checkPaid(q.db.find("company", "company_id", companyId));
        }
        loggedInPhones.add(phone);
        return userInfo(q.db, user, companyId, newSession(q.db, user, companyId));
    }

    /** Step two of login, and the switch after accepting an invitation: a new session in the chosen company. */
    private Object changeCompany(Req q) {
        JsonObject session = q.db.sessions.get(q.auth);
        JsonObject user;
        if (session != null) {
            user = q.db.find("user", "user_id", Store.s(session, "user_id"));
        } else if (loggedInPhones.contains(q.str("account", ""))) {
            user = q.db.find("user", "phone", q.str("account"));
        } else {
            throw new Api.Fail(Api.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        String companyId = q.need("company_id");
        if (membership(user, companyId) == null) {
            throw new Api.Fail("你不是该企业的成员");
        }
        checkPaid(q.db.find("company", "company_id", companyId));
        user.addProperty("last_company_id", companyId);
        return userInfo(q.db, user, companyId, newSession(q.db, user, companyId));
    }

    /** Invitations (type "2") or applications (type "1") still waiting, addressed to the user. */
    private static List<JsonObject> invites(Req q, String type) {
        Set<String> types = "1".equals(type) ? Set.of("21", "41") : Set.of("20", "40");
        return q.db.where("message", m -> Store.s(q.user, "user_id").equals(Store.s(m, "user_id"))
                && types.contains(Store.s(m, "type")) && "0".equals(Store.s(m, "status")));
    }

    /** Accept (status "1") joins the inviting company and shop; refuse ("2") only closes the invitation. */
    private Object dealMessage(Req q) {
        JsonObject msg = q.db.find("message", "message_id", q.need("message_id"));
        if (msg == null || !invites(q, "2").contains(msg)) {
            throw new Api.Fail("邀请不存在或已处理");
        }
        String status = q.need("status");
        msg.addProperty("status", status);
        msg.addProperty("is_read", "1");
        if ("1".equals(status) && membership(q.user, Store.s(msg, "company_id")) == null) {
            q.user.getAsJsonArray("companies").add(Store.obj("company_id", Store.s(msg, "company_id"),
                    "shop_id", Store.s(msg, "shop_id"), "role_id", Store.s(msg, "role_id"),
                    "role_name", Store.s(msg, "role_name"), "owner_id", "0"));
        }
        return Store.obj("company_id", Store.s(msg, "company_id"));
    }

    // ---- shared with the dispatcher ----

    /** Resolves the Auth header to its session, user, company and membership; 103 without one, 155 past the paid date. */
    static void signIn(Req q) {
        JsonObject session = q.db.sessions.get(q.auth);
        if (session == null) {
            throw new Api.Fail(Api.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        q.session = session;
        q.user = q.db.find("user", "user_id", Store.s(session, "user_id"));
        q.member = membership(q.user, Store.s(session, "company_id"));
        if (q.member != null) {
            q.company = q.db.find("company", "company_id", Store.s(session, "company_id"));
            checkPaid(q.company);
        }
    }

    static void checkPaid(JsonObject company) {
        if (company != null && Store.today().compareTo(Store.s(company, "paid_until", "")) > 0) {
            throw new Api.Fail(Api.EXPIRED, "企业「" + Store.s(company, "name") + "」的服务已于 "
                    + Store.s(company, "paid_until") + " 到期，请续费后使用");
        }
    }

    static JsonObject membership(JsonObject user, String companyId) {
        if (user == null || !user.has("companies")) {
            return null;
        }
        for (JsonElement e : user.getAsJsonArray("companies")) {
            if (Store.s(e.getAsJsonObject(), "company_id").equals(companyId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String newSession(Store db, JsonObject user, String companyId) {
        String token = db.token();
        db.sessions.put(token, Store.obj("token", token, "user_id", Store.s(user, "user_id"), "company_id", companyId));
        return token;
    }

    private static List<JsonObject> companyList(Store db, JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : user.getAsJsonArray("companies")) {
            JsonObject c = db.find("company", "company_id", Store.s(e.getAsJsonObject(), "company_id"));
            list.add(Store.obj("company_id", Store.s(c, "company_id"), "name", Store.s(c, "name")));
        }
        return list;
    }

    /** The app's UserInfo: the user, the session's company, shop and role, the token (auth) and the user's companies to pick from. */
    static JsonObject userInfo(Store db, JsonObject user, String companyId, String token) {
        JsonObject m = membership(user, companyId);
        JsonObject c = m == null ? null : db.find("company", "company_id", companyId);
        JsonObject shop = m == null ? null : db.find("shop", "shop_id", Store.s(m, "shop_id"));
        JsonObject o = Store.obj("user_id", Store.s(user, "user_id"), "name", Store.s(user, "name"),
                "phone", Store.s(user, "phone"), "is_change_password", Store.s(user, "is_change_password", "1"),
                "auth", token, "company_id", m == null ? "0" : companyId,
                "company_name", Store.s(c, "name"), "company_face", Store.s(c, "face"),
                "company_tel", Store.s(c, "tel"), "company_address", Store.s(c, "address"),
                "shop_id", Store.s(m, "shop_id", "0"), "shop_name", Store.s(shop, "name"),
                "role_id", Store.s(m, "role_id"), "role_name", Store.s(m, "role_name"),
                "owner_id", Store.s(m, "owner_id", "0"));
        o.add("company_list", Api.GSON.toJsonTree(companyList(db, user)));
        return o;
    }

    /**
     * The app sends passwords as Base64 of AES/ECB/PKCS7 under AesEncryptionUtil.key (config aes_key),
     * as UserPasswordChangeActivity and LoginForgetPsdActivity do; a value that does not decrypt is taken as typed.
     */
    static String plain(Req q, String sent) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                    Store.s(q.db.config, "aes_key").getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (Exception notEncrypted) {
            return sent;
        }
    }
}
