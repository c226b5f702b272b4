// Part of the stub server: a stand-in for the app's backends, for tests and the start command.
package com.calnotix.audiorecord.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.calnotix.audiorecord.stub.StubServer.arr;
import static com.calnotix.audiorecord.stub.StubServer.env;
import static com.calnotix.audiorecord.stub.StubServer.obj;

/**
 * The stub's people/sign server (code 200 = OK) and dots server (code 0 = OK): accounts,
 * verification codes, user info, places, project bindings and lists, authorization books and
 * signatures, guardian binding, cancellation and data deletion.
 */
final class People {
    private final StubServer s;
    /** signatures drawn and checked but not yet put on a project: url -> file */
    private final Map<String, File> pending = new java.util.HashMap<>();
    /** places: id, parent id, English name, Chinese name */
    private final String[][] places = {
            {"44", "0", "China", "中国"}, {"1", "0", "United States", "美国"}, {"81", "0", "Japan", "日本"},
            {"4401", "44", "Beijing", "北京"}, {"4402", "44", "Guangdong", "广东"},
            {"101", "1", "California", "加利福尼亚"}, {"8101", "81", "Tokyo", "东京"},
            {"440101", "4401", "Dongcheng", "东城区"}, {"440201", "4402", "Guangzhou", "广州"},
            {"10101", "101", "Los Angeles", "洛杉矶"}, {"810101", "8101", "Shinjuku", "新宿"}};

    People(StubServer s) {
        this.s = s;
    }

    Object answer(Req r) throws IOException {
        synchronized (s) {
            switch (r.path) {
                case "api/auth/account/check": return check(r);
                case "api/auth/login": return login(r);
                case "api/auth/register": return register(r);
                case "api/auth/thirdLoginVerify": return third(r);
                case "api/user/info/update": return update(r);
                case "api/user/sms": return sendCode(r.get("mobile"), 200);
                case "api/user/email": return sendCode(r.get("email"), 200);
                case "api/user/pwd/forget": return forget(r);
                case "api/user/emailToUser": return emailToUser(r);
                case "api/user/cancelEmail": return cancel(r);
                case "api/user/countries": return places("0");
                case "api/user/states": return places(r.get("country_id"));
                case "api/user/cities": return places(r.get("state_id"));
                case "api/user/upload": return upload(r);
                case "api/user/sign/save": return signSave(r);
                case "api/user/sign/replace": return signReplace(r);
                case "api/user/projectinfo": return projectInfo(r);
                case "api/user/project/list": return projectList(r);
                case "api/user/project/bind": return bind(r);
                case "api/user/project/authbook": return authBook(r, r.get("pid"), 200);
                case "api/authbook": return authBook(r, r.get("proj_no"), 0);
                case "api/user/project/isauthedV2": return isAuthed(r);
                case "api/dots-platform/home/setLoginTag": return loginTag(r);
                case "api/dots-platform/loginAccount/choice": return env(0, "ok", obj("infoId", r.get("infoId")));
                case "api/external-interface/notic/sendVerifyCode": return sendCode(r.get("account"), 0);
                case "api/dots-platform/user/bindingSon": return bindingSon(r);
                case "api/dots-platform/user/bindingParent": return bindingParent(r);
                case "api/dots-platform/user/delUserData": return delUserData(r);
                case "api/dots-platform/openapi/verifyCode/verify": return verify(r);
                default: return null;
            }
        }
    }

    /** the account named by uid whose token matches, else null */
    private StubServer.Account authed(Req r) {
        StubServer.Account a = s.account(r.get("uid"));
        String token = r.get("token");
        if (a == null && !token.isEmpty()) {
            for (StubServer.Account x : s.accounts) {
                if (!x.cancelled && token.equals(x.token)) {
                    a = x;
                }
            }
        }
        return a != null && a.token.equals(token) ? a : null;
    }

    private static JsonObject denied() {
        return env(401, "token invalid, please sign in again", null);
    }

    /** the user record, keyed as bean/UserInfo reads it, plus contact and guardian fields */
    private JsonObject userInfo(StubServer.Account a) {
        return obj("id", a.uid, "account_id", a.accountId, "code", a.uid, "username", a.username, "name", a.name,
                "gender", parse(a.gender, 0), "birthday", a.birthday, "email", a.email, "mobile", a.mobile,
                "pic", a.pic, "country_id", parse(a.countryId, 0), "state_id", parse(a.stateId, 0),
                "city_id", parse(a.cityId, 0), "native_id", parse(a.nativeId, 0), "idcard_no", "",
                "contact_info", a.contactInfo, "referrers", a.referrers, "status", a.cancelled ? 1 : 0,
                "guardian", a.parentName.isEmpty() ? 0 : 1, "parent_name", a.parentName);
    }

    private JsonObject check(Req r) {
        StubServer.Account a = s.account(r.get("username"));
        if (a == null) {
            return env(404, "account not registered", obj("exists", false));
        }
        return env(200, "ok", obj("exists", true, "uid", a.uid, "account_id", a.accountId));
    }

    private JsonObject login(Req r) {
        StubServer.Account a = s.account(r.get("username"));
        if (a == null) {
            return env(404, "account not registered", null);
        }
        if (!a.password.equals(r.get("password"))) {
            return env(400, "wrong password", null);
        }
        return env(200, "ok", obj("token", a.token, "dots_token", a.dotsToken, "uid", a.uid,
                "account_id", a.accountId, "user_info", userInfo(a),
                "account", obj("id", a.accountId, "username", a.username)));
    }

    private JsonObject register(Req r) {
        String name = r.get("username");
        String code = r.get("sms_code");
        if (name.isEmpty() || r.get("password").isEmpty()) {
            return env(400, "username and password are required", null);
        }
        if (s.account(name) != null) {
            return env(400, "account already registered", null);
        }
        if ((!code.isEmpty() || r.get("country_id").equals("44")) && !s.codeOk(name, code)) {
            return env(400, "verification code wrong", null);
        }
        StubServer.Account a = s.addAccount(name, r.get("password"));
        a.countryId = r.get("country_id");
        a.stateId = r.get("state_id");
        a.nativeId = r.get("native_id");
        a.referrers = r.get("referrers");
        return env(200, "ok", obj("token", a.token, "user_info", userInfo(a),
                "account", obj("id", a.accountId, "username", a.username)));
    }

    private JsonObject third(Req r) {
        String id = r.get("thirdId");
        for (StubServer.Account a : s.accounts) {
            if (!a.cancelled && !id.isEmpty() && id.equals(a.thirdId)) {
                return env(200, "ok", obj("uid", a.uid, "token", a.token, "name", a.name, "email", a.email,
                        "gender", a.gender, "birthday", a.birthday, "countryId", parse(a.countryId, 0),
                        "stateId", parse(a.stateId, 0), "cityId", parse(a.cityId, 0)));
            }
        }
        return env(404, "no account for this login", null);
    }

    private JsonObject update(Req r) {
        StubServer.Account a = authed(r);
        if (a == null) {
            return denied();
        }
        String email = r.get("email");
        if (!r.get("sms_code").isEmpty() && !s.codeOk(email.isEmpty() ? a.username : email, r.get("sms_code"))) {
            return env(400, "verification code wrong", null);
        }
        Map<String, String> p = r.p;
        a.name = p.getOrDefault("data.name", a.name);
        a.gender = p.getOrDefault("data.gender", a.gender);
        a.birthday = p.getOrDefault("data.birthday", a.birthday);
        a.pic = p.getOrDefault("data.pic", a.pic);
        a.countryId = p.getOrDefault("data.country_id", a.countryId);
        a.stateId = p.getOrDefault("data.state_id", a.stateId);
        a.cityId = p.getOrDefault("data.city_id", a.cityId);
        a.nativeId = p.getOrDefault("data.native_id", a.nativeId);
        a.contactInfo = p.getOrDefault("data.contact_info", a.contactInfo);
        a.email = p.getOrDefault("data.email", a.email);
        a.referrers = p.getOrDefault("data.referrers", a.referrers);
        return env(200, "saved", null);
    }

    /** sends a code to a mobile number or email; ok is 200 on the sign server, 0 on dots */
    private JsonObject sendCode(String to, int ok) {
        if (to.isEmpty()) {
            return env(ok == 0 ? 1 : 400, "no mobile number or email", null);
        }
        s.sendCode(to);
        return env(ok, "verification code sent", null);
    }

    private JsonObject forget(Req r) {
        StubServer.Account a = s.account(r.get("username"));
        if (a == null) {
            return env(404, "account not registered", null);
        }
        String code = r.get("code");
        if (!s.codeOk(a.username, code) && !s.codeOk(a.mobile, code) && !s.codeOk(a.email, code)) {
            return env(400, "verification code wrong", null);
        }
        if (r.get("pwd_new").isEmpty() || !r.get("pwd_new").equals(r.get("pwd_new_confirm"))) {
            return env(400, "passwords differ", null);
        }
        a.password = r.get("pwd_new");
        return env(200, "password changed", null);
    }

    private JsonObject emailToUser(Req r) {
        StubServer.Account a = authed(r);
        if (a == null) {
            return env(401, "token invalid", new JsonPrimitive("token invalid"));
        }
        s.sendCode(r.get("emailTo"));
        return env(200, "sent", new JsonPrimitive("verification code sent"));
    }

    private JsonObject cancel(Req r) {
        StubServer.Account a = authed(r);
        if (a == null) {
            return env(401, "token invalid", new JsonPrimitive("token invalid"));
        }
        if (!s.codeOk(r.get("cancelEmail"), r.get("verifyCode"))) {
            return env(400, "verification code wrong", new JsonPrimitive("verification code wrong"));
        }
        a.cancelled = true;
        s.bindings.removeIf(b -> b.account == a);
        return env(200, "cancelled", new JsonPrimitive("account cancelled"));
    }

    private JsonObject places(String parent) {
        List<JsonObject> out = new ArrayList<>();
        for (String[] p : places) {
            if (p[1].equals(parent)) {
                out.add(obj("id", Integer.parseInt(p[0]), "name", p[2], "cname", p[3]));
            }
        }
        return env(200, "ok", arr(out));
    }

    private JsonObject upload(Req r) throws IOException {
        if (r.files.isEmpty()) {
            return env(400, "no file", null);
        }
        StubServer.Upload u = s.keep(r, r.files.get(0), "files");
        return env(200, "ok", obj("url", s.url() + "/files/" + u.fileName));
    }

    private StubServer.Binding bindingById(String id, StubServer.Account a) {
        for (StubServer.Binding b : s.bindings) {
            if (b.account == a && (b.id.equals(id) || b.project.id.equals(id))) {
                return b;
            }
        }
        return null;
    }

    /**
     * Keeps the drawn signature. A check (only_check_sign "1") answers 300 when there is a
     * signature to replace or reuse: on a project signed already it offers the new image, else the
     * account's signature on file; signReplace then puts the offered url on the project. An upload
     * (only_check_sign "0") signs the project at once.
     */
    private JsonObject signSave(Req r) throws IOException {
        StubServer.Account a = s.account(r.get("uid"));
        StubServer.Binding b = bindingById(r.get("id"), a);
        if (a == null || b == null) {
            return env(404, "project not bound to this account", null);
        }
        byte[] png;
        try {
            png = StubServer.decodeDataUrl(r.get("signImg"));
        } catch (IllegalArgumentException e) {
            png = new byte[0];
        }
        if (png.length == 0) {
            return env(400, "signature image unreadable", null);
        }
        File folder = new File(s.dir, "signs");
        folder.mkdirs();
        File f = new File(folder, a.uid + "_" + b.id + "_" + s.newId() + ".png");
        Files.write(f.toPath(), png);
        String url = s.url() + "/signs/" + f.getName();
        if (r.get("only_check_sign").equals("1")) {
            pending.put(url, f);
            if (!b.signImg.isEmpty()) {
                return env(300, "This project is signed already. Replace the signature?", obj("picUrl", url));
            }
            if (a.signature != null) {
                return env(300, "A signature is already on file. Use it for this project?",
                        obj("picUrl", a.signature));
            }
            return env(200, "signature ok", obj("picUrl", url));
        }
        signed(a, b, url, f);
        return env(200, "signed", obj("picUrl", url));
    }

    private static void signed(StubServer.Account a, StubServer.Binding b, String url, File f) {
        a.signature = url;
        b.signImg = url;
        b.signFile = f;
        b.status = 1;
        b.auditStatus = "1";
        b.rejectReason = "";
    }

    private JsonObject signReplace(Req r) {
        StubServer.Account a = s.account(r.get("uid"));
        StubServer.Binding b = bindingById(r.get("id"), a);
        if (a == null || b == null) {
            return env(404, "project not bound to this account", null);
        }
        String url = r.get("picUrl");
        File f = pending.remove(url);
        if (url.equals(a.signature)) {
            f = new File(s.dir, url.substring(url.lastIndexOf('/') + 1 - "signs/".length()));
        } else if (f == null || !f.getName().startsWith(a.uid + "_" + b.id + "_")) {
            return env(400, "no such signature", null);
        }
        signed(a, b, url, f);
        return env(200, "signature replaced", obj("picUrl", r.get("picUrl")));
    }

    private JsonObject projectInfo(Req r) {
        StubServer.Account a = s.account(r.get("uid"));
        if (a == null) {
            JsonObject o = env(404, "account not registered", null);
            o.addProperty("errCode", "A404");
            return o;
        }
        List<JsonObject> out = new ArrayList<>();
        for (StubServer.Binding b : s.bindings(a)) {
            StubServer.Project p = b.project;
            out.add(obj("id", b.id, "project_id", p.id, "project_no", p.no, "plat_no", p.platNo,
                    "project_name", p.name, "project_status", p.status,
                    "showPicture", p.pictures.isEmpty() ? "0" : "1", "showLeadReading", p.leadReading.isEmpty() ? "0" : "1",
                    "canChooseOrder", p.canChooseOrder));
        }
        JsonObject o = env(200, "ok", arr(out));
        o.addProperty("errCode", "A200");
        return o;
    }

    private JsonObject projectList(Req r) {
        StubServer.Account a = authed(r);
        if (a == null) {
            return denied();
        }
        int status = parse(r.get("status"), 0);
        int page = Math.max(1, parse(r.get("page"), 1));
        List<JsonObject> all = new ArrayList<>();
        for (StubServer.Binding b : s.bindings(a)) {
            if (b.status == status) {
                StubServer.Project p = b.project;
                all.add(obj("id", b.id, "project_id", p.id, "project_no", p.no, "plat_no", p.platNo, "name", p.name,
                        "sign_img", b.signImg, "ls_audit_status", b.auditStatus, "reject_reason", b.rejectReason,
                        "status", b.status));
            }
        }
        int from = Math.min(all.size(), (page - 1) * 10);
        JsonArray list = arr(all.subList(from, Math.min(all.size(), from + 10)));
        return env(200, "ok", obj("list", list, "total", all.size(), "page", page));
    }

    private static int parse(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private JsonObject bind(Req r) {
        StubServer.Account a = authed(r);
        if (a == null) {
            return denied();
        }
        StubServer.Project p = s.project(r.get("project_no").trim());
        if (p == null) {
            return env(404, "no such project", null);
        }
        if (s.binding(a, p) != null) {
            return env(400, "project already added", null);
        }
        s.bind(a, p).referrer = r.get("referrer");
        return env(200, "project added", null);
    }

    private JsonObject authBook(Req r, String key, int okCode) {
        StubServer.Account a = authed(r);
        if (a == null) {
            return denied();
        }
        StubServer.Project p = s.project(key);
        if (p == null || p.authName == null) {
            return env(404, "no authorization book", null);
        }
        return env(okCode, "ok", obj("name", p.authName, "content", p.authContent));
    }

    private JsonObject isAuthed(Req r) {
        StubServer.Account a = authed(r);
        StubServer.Project p = s.project(r.get("project_no"));
        if (a == null) {
            return denied();
        }
        StubServer.Binding b = p == null ? null : s.binding(a, p);
        return env(200, "ok", obj("is_authed", b != null && !b.signImg.isEmpty()));
    }

    /** the dots account: by the dots-token header, else by the given account id or uid */
    private StubServer.Account dotsAccount(Req r, String idOrUid) {
        String token = r.header("dots-token");
        for (StubServer.Account a : s.accounts) {
            if (!a.cancelled && (token.equals(a.dotsToken) || idOrUid.equals(a.accountId) || idOrUid.equals(a.uid))) {
                return a;
            }
        }
        return null;
    }

    private JsonObject loginTag(Req r) {
        StubServer.Account a = dotsAccount(r, r.get("accountId"));
        if (a == null) {
            return env(1, "unknown account", null);
        }
        a.loginTag = r.get("loginForm");
        return env(0, "ok", null);
    }

    private JsonObject bindingSon(Req r) {
        StubServer.Account a = dotsAccount(r, r.get("parentUid"));
        if (a == null) {
            return env(1, "unknown account", null);
        }
        if (r.get("sonName").isEmpty() || r.get("sonBirthday").isEmpty()) {
            return env(1, "child name and birthday are required", null);
        }
        a.children.add(new java.util.LinkedHashMap<>(r.p));
        return env(0, "ok", null);
    }

    private JsonObject bindingParent(Req r) {
        StubServer.Account a = s.account(r.get("sonUid"));
        if (a == null) {
            return env(1, "unknown account", null);
        }
        String contact = r.get("verifyMethod").equals("2") ? r.get("parentEmail") : r.get("parentMobile");
        if (!s.codeOk(contact, r.get("verifyCode"))) {
            return env(1, "verification code wrong", null);
        }
        a.parentName = r.get("parentName");
        a.parentContact = contact;
        return env(0, "ok", null);
    }

    private JsonObject delUserData(Req r) {
        StubServer.Account a = dotsAccount(r, r.get("uid"));
        if (a == null) {
            return env(1, "unknown account", null);
        }
        if (!s.codeOk(r.get("email"), r.get("verifyCode"))) {
            return env(1, "verification code wrong", null);
        }
        a.dataDeleted = true;
        a.name = "";
        a.birthday = "";
        a.signature = null;
        s.bindings.removeIf(b -> b.account == a);
        return env(0, "personal data deleted", null);
    }

    private JsonObject verify(Req r) {
        String code = r.get("verifyCode");
        for (String[] c : s.codes) {
            if (c[1].equals(code)) {
                return env(0, "ok", new JsonPrimitive(true));
            }
        }
        return env(0, "verification code wrong", new JsonPrimitive(false));
    }
}
