/*
 * Lets a signed-in user delete their AGConnect account after re-entering their password. A text
 * watcher on the password field keeps validePassword and the button background in step with
 * StringUtils.validePassword. A click does anything only while that flag is set. It then
 * reauthenticates the current user with a phone-and-password credential and shows a confirmation
 * dialog only if that succeeds. Confirming calls deleteUser and, a second after success, returns
 * to MasterActivity. The current user is read again in onCreate, onResume and at click time, so
 * each step sees the latest sign-in state.
 */
package net.velrinix.express;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.PhoneAuthProvider;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

import net.velrinix.express.utils.StringUtils;

public class LogoffActivity extends AppCompatActivity {

    private Button btnLogoff;
    private EditText etPassword;
    private TextView tvPhoneNumber;
    private AGConnectUser userInfo ;
    /**
     * Written only by the text watcher. It starts false, so a click before any typing only shows
     * the enter-password toast.
     */
    private boolean validePassword = false;
    public static final String TAG = "XDY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logoff);
        TextView title = findViewById(R.id.navigation_title);
        title.setText("注销");

        if(AGConnectAuth.getInstance()!= null){
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        btnLogoff = findViewById(R.id.btn_logoff);
        tvPhoneNumber = findViewById(R.id.tv_phoneNumber);

        // The user is null when no one is signed in, and the phone label then keeps its layout
        // text.
        if( userInfo != null){
            // Shows the phone number in the StringUtils.localPhone form, the same form later used
            // to build the credential.
            tvPhoneNumber.setText(StringUtils.localPhone(userInfo.getPhone()));
        }

        etPassword  = findViewById(R.id.et_password);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the flag and the button colour always reflect the latest
                // trimmed text. Whether an empty field passes is decided by
                // StringUtils.validePassword alone.
                if(StringUtils.validePassword(s.toString().trim())){
                    validePassword = true;
                    btnLogoff.setBackgroundResource(R.drawable.shape_button);
                }else{
                    validePassword = false;
                    btnLogoff.setBackgroundResource(R.drawable.grey_button);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }
    @Override
    public void onResume(){
        super.onResume();
        // Refreshes the cached user each time the screen comes back to the front.
        if(AGConnectAuth.getInstance()!= null){
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
    }

    public void onBackClick(View v){
        finish();
    }

    public void onLogoffClick(View view){
        if(validePassword){
            if( AGConnectAuth.getInstance()!= null ){
                // Reads the user again just before the network calls rather than relying on the
                // value cached by onCreate or onResume.
                userInfo = AGConnectAuth.getInstance().getCurrentUser();
            }
            // With no signed-in user there is nothing to delete, so the screen closes after the
            // toast.
            if( userInfo==null){
                Toast.makeText(this,"请先登录.",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // The phone number is the one of the user just looked up. Reauthentication must
            // succeed before deletion is offered.
            AGConnectAuthCredential credential = PhoneAuthProvider.credentialWithPassword("86", StringUtils.localPhone(userInfo.getPhone()), etPassword.getText().toString().trim());

            // Reauthentication and deletion are chained through callbacks. The dialog is built
            // only inside onSuccess, while a failure only logs and toasts and leaves the account
            // untouched.
            userInfo.reauthenticate(credential).addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                @Override
                public void onSuccess(SignInResult signInResult) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LogoffActivity.this);
                    builder.setTitle("确定删除账户？");
                    builder.setMessage("注销账户以后您将无法登录，同时VIP会员功能，支付记录等权益都将不可恢复!!!");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // deleteUser acts on the auth instance's current user, not on the
                            // userInfo field.
                            AGConnectAuth.getInstance().deleteUser().addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    Toast.makeText(view.getContext(),"注销成功",Toast.LENGTH_SHORT).show();
                                    // Waits 1000 ms so the success toast can be seen before
                                    // navigating. FLAG_ACTIVITY_CLEAR_TOP removes any activities
                                    // sitting above an existing MasterActivity in the task.
                                    new Handler().postDelayed(new Runnable(){
                                        @Override
                                        public void run() {
                                            Intent intent =new Intent(view.getContext(), MasterActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            startActivity(intent);
                                        }
                                    }, 1000);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.e(TAG, "deleteUser failure", e);
                                    Toast.makeText(LogoffActivity.this,"注销失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling only prints to standard output; the dialog closes and the
                            // user stays on this screen.
                            System.out.println("点了取消");
                        }
                    });
                    builder.show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "reauthenticate failure", e);
                    Toast.makeText(LogoffActivity.this,"密码错误",Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(this,"请输入正确的密码.",Toast.LENGTH_SHORT).show();
        }

    }
}
