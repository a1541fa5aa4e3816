/*
 * Runs the login screens against user records in the server's store, reached through
 * StubServer.current().db, and checks both which screen follows and what the login left in
 * SharedPreferences through SpUtils. submit is the shared first step: it fills phone and password
 * on a fresh login screen, ticks the agreement and presses sign in, leaving each test to handle
 * what follows. Besides the owner, one seeded user belongs to more than one company and another
 * has a pending company invitation. Server-side records are read back after the UI flow to prove
 * that password changes, resets and invitation answers reached the server.
 */
package cn.solsarex.android.saas.sales_only.ui.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.my.UserPasswordChangeActivity;
import stub.server.StubServer;

/** Routing at start, password login with company choice and forced change, SMS login, reset, invitations. */
public class LoginJobsTest extends AppTestBase {

    /**
     * Returns the user record with that phone from the server's store, or null when none matches.
     */
    private static JsonObject user(String phone) {
        return StubServer.current().db.find("user", "phone", phone);
    }

    /**
     * The agreement box must be ticked before sign in is pressed, or the screen does not send the
     * login.
     */
    private static LoginActivity submit(String phone, String password) {
        LoginActivity login = startAtLogin();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.btn_sign_in);
        return login;
    }

    @Test
    public void storedSessionGoesStraightHome() {
        // Logging in first leaves a stored session, so a new Splash goes straight to MainActivity
        // without the login screen.
        loginAsOwner();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        follow(splash, MainActivity.class);
    }

    @Test
    public void wrongPasswordStoresNoSession() {
        submit(OWNER_PHONE, "wrong");
        waitFor("the refusal", () -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused login must leave sp_auth empty, so a later start still routes to the login
        // screen.
        assertEquals("", SpUtils.getString("sp_auth"));
    }

    @Test
    public void sellerPicksACompany() {
        LoginActivity login = submit("13800000002", PASSWORD);
        // The company chooser appears because this user belongs to several companies; tv_right
        // confirms the pick.
        clickText(dialog(login, "enterpriseSelectDialog"), "鲜果批发行");
        click(dialog(login, "enterpriseSelectDialog").getRootView(), R.id.tv_right);
        follow(login, MainActivity.class);
        // The chosen company's id 1 is stored as the session's company.
        assertEquals("1", SpUtils.getString("sp_company_id"));
    }

    @Test
    public void expiredCompanyIsRefused() {
        LoginActivity login = submit("13800000002", PASSWORD);
        clickText(dialog(login, "enterpriseSelectDialog"), "旧城蔬菜档");
        click(dialog(login, "enterpriseSelectDialog").getRootView(), R.id.tv_right);
        // on the login screen the expiry (code 155) is told in a toast, and no session is stored
        waitFor("the expiry message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("到期"));
        // After the expiry refusal sp_auth stays empty, as it does after a wrong password.
        assertEquals("", SpUtils.getString("sp_auth"));
    }

    @Test
    public void forcedPasswordChange() {
        // is_change_password 0 forces the prompt after login; a completed change sets it to 1, as
        // checked at the end.
        user(OWNER_PHONE).addProperty("is_change_password", "0");
        LoginActivity login = submit(OWNER_PHONE, PASSWORD);
        // Waits until the latest dialog is the change prompt, which is recognised by having a tvOk
        // button.
        waitFor("the change prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvOk) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.tvOk).performClick();
        UserPasswordChangeActivity change = follow(login, UserPasswordChangeActivity.class);
        type(change, R.id.et_old_psd, PASSWORD);
        type(change, R.id.et_new_psd, "abc12345");
        type(change, R.id.et_new_psd_again, "abc12345");
        click(change, R.id.tv_confirm);
        // A completed change sends the user back to Splash, to log in again with the new password.
        follow(change, SplashActivity.class);
        assertEquals("abc12345", user(OWNER_PHONE).get("password").getAsString());
        assertEquals("1", user(OWNER_PHONE).get("is_change_password").getAsString());
    }

    @Test
    public void smsLogin() {
        LoginActivity login = startAtLogin();
        type(login, R.id.et_phone, OWNER_PHONE);
        click(login, R.id.tv_login_sms);
        LoginSmsActivity sms = follow(login, LoginSmsActivity.class);
        click(sms, R.id.tv_get_code);
        // The code is created by the server and recorded under the purpose "login" for this phone;
        // typing it back proves the round trip.
        waitFor("the SMS code", () -> StubServer.smsCode("login", OWNER_PHONE) != null);
        type(sms, R.id.et_sms_code, StubServer.smsCode("login", OWNER_PHONE));
        ((CheckBox) sms.findViewById(R.id.cb_agreement)).setChecked(true);
        click(sms, R.id.btn_sign_in);
        follow(sms, MainActivity.class);
        assertEquals("1", SpUtils.getString("sp_user_id"));
    }

    @Test
    public void resetForgottenPassword() {
        LoginActivity login = startAtLogin();
        click(login, R.id.tv_forget_psd);
        LoginForgetPsdActivity reset = follow(login, LoginForgetPsdActivity.class);
        type(reset, R.id.et_login_forget_account, OWNER_PHONE);
        click(reset, R.id.tv_login_forget_get_code);
        // LoginForgetPsdActivity moves through states; the code is typed only once it reaches
        // CODE_STATE.
        waitFor("the code step", () -> reset.getState() == reset.getCODE_STATE());
        // Codes are kept per purpose, so the reset step reads the "reset" code rather than a login
        // code.
        type(reset, R.id.et_login_forget_code, StubServer.smsCode("reset", OWNER_PHONE));
        click(reset, R.id.tv_login_forget_next);
        waitFor("the new-password step", () -> reset.getState() == reset.getRESET_STATE());
        type(reset, R.id.et_login_forget_password, "new12345");
        type(reset, R.id.et_login_forget_password_confirm, "new12345");
        click(reset, R.id.tv_login_forget_confirm);
        // The screen finishes once the server has accepted the new password.
        waitFor("the reset", reset::isFinishing);
        assertEquals("new12345", user(OWNER_PHONE).get("password").getAsString());
        // Logging in with the new password proves the reset took effect end to end.
        loginAs(OWNER_PHONE, "new12345");
    }

    @Test
    public void acceptInvitationJoinsTheCompany() {
        LoginActivity login = submit("13800000003", PASSWORD);
        // tv_determine accepts the invitation: the user joins company 1 and invitation message 1
        // gets status 1.
        click(dialog(login, "companyInviteDialog").getRootView(), R.id.tv_determine);
        follow(login, MainActivity.class);
        assertEquals("1", SpUtils.getString("sp_company_id"));
        assertEquals("1", StubServer.current().db.find("message", "message_id", "1").get("status").getAsString());
    }

    @Test
    public void declineInvitationStaysOut() {
        LoginActivity login = submit("13800000003", PASSWORD);
        click(dialog(login, "companyInviteDialog").getRootView(), R.id.tv_cancel);
        // Declining stores status 2 on invitation message 1, and the user gains no company.
        waitFor("the refusal stored", () -> "2".equals(StubServer.current().db.find("message", "message_id", "1").get("status").getAsString()));
        // Idling runs any navigation posted after the refusal, so the null check below cannot pass
        // merely because that navigation has not happened yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(user("13800000003").getAsJsonArray("companies").isEmpty());
    }
}
