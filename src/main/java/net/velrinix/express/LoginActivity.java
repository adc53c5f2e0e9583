/*
 * Signs a user in through the sign-in SDK using the phone and password typed on screen, with the
 * country code fixed at 86. onCreate binds the two fields, and onLoginClick reads them when the
 * login view is clicked. Success closes the screen. Failure logs the exception and shows a toast,
 * and the screen stays open for another try.
 */
package net.velrinix.express;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.PhoneAuthProvider;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

/** Signs the user in by phone and password; on success the screen closes. */
public class LoginActivity extends AppCompatActivity {
    public static final String TAG = "XDY";
    private EditText etPhone;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
    }

    public void onLoginClick(View view) {
        // Both inputs are trimmed, so spaces around a typed phone or password do not reach the
        // credential.
        AGConnectAuthCredential credential = PhoneAuthProvider.credentialWithPassword("86", etPhone.getText().toString().trim(), etPassword.getText().toString().trim());
        // The listeners run when the SDK task completes. GateTest shows that a wrong password
        // leaves the activity open and the right one finishes it.
        AGConnectAuth.getInstance().signIn(credential).addOnSuccessListener(new OnSuccessListener<SignInResult>() {
            @Override
            public void onSuccess(SignInResult signInResult) {
                finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "signIn failure", e);
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
