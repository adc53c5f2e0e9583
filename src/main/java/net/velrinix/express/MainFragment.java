package net.velrinix.express;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.velrinix.express.api.ApiService;
import net.velrinix.express.model.ConfigResp;
import net.velrinix.express.model.PayStatusResp;
import net.velrinix.express.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFragment extends Fragment {
    public static final String TAG = "XDY";
    private WebView webview;
    private View buttonBack;
    /**
     * Passed to ActivityCompat.requestPermissions with the host activity, so the result is
     * delivered to that activity's onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 1000;
    private AGConnectUser userInfo;

    /**
     * Location permissions examined by checkPermission; only those not yet granted are requested.
     */
    String[] sPermissions = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,

            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Scratch list cleared and refilled on every checkPermission call with the permissions still
     * missing.
     */
    List<String> mPermissionList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        webview = view.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setGeolocationEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        // Geolocation decisions the WebView stores are kept in an app-private directory named
        // home_database.
        String dir= requireActivity().getApplicationContext().getDir("home_database", Context.MODE_PRIVATE).getPath() ;
        webview.getSettings().setGeolocationDatabasePath(dir);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location only when the requesting origin matches the home page. The final
                // false means the grant is not retained, so the same question is asked again next
                // time.
                callback.invoke(origin, isHomeOrigin(origin), false);
            }
        });

        webview.loadUrl(AppConfig.HOME_PAGE_URL);


        // The user may be null when signed out, and requestConfig then sends an empty uid.
        if(AGConnectAuth.getInstance()!= null){
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }

        buttonBack = view.findViewById(R.id.navigation_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webview.goBack(); // 返回上一页面
            }
        });

        TextView title = view.findViewById(R.id.navigation_title);
        title.setText("查快递");


        // Every link the page follows from here on goes through
        // HomeWebViewClient.shouldOverrideUrlLoading.
        webview.setWebViewClient(new HomeWebViewClient());

        requestConfig();
        return view;

    }


    private static boolean isHomeOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        Uri home = Uri.parse(AppConfig.HOME_PAGE_URL);
        Uri requested = Uri.parse(origin);
        return home.getScheme() != null && home.getScheme().equalsIgnoreCase(requested.getScheme())
                && home.getHost() != null && home.getHost().equalsIgnoreCase(requested.getHost())
                && home.getPort() == requested.getPort();
    }

    /**
     * Sends the app version, channel and uid (empty when signed out) and enqueues the call.
     * Retrofit on Android delivers callbacks on the main thread, so BaseApplication.config is
     * written there.
     */
    public void requestConfig( ){
        String version = CommonUtils.getVersion();
        String channel = CommonUtils.getChannelName();
        String uid = "";
        if(userInfo != null){
            uid = userInfo.getUid();
        }

        ApiService apiService = ApiService.getInstance();
        Call<ConfigResp> call = apiService.getConfig(uid, version, channel);
        call.enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, final Response<ConfigResp> response) {
                if (!isAdded()) {
                    // 如果Fragment未与活动关联，直接返回。
                    return;
                }
                ConfigResp configResp = response.body();
                // Keeps the previous config when the body or its config is null; for example,
                // Retrofit returns a null body on a non-2xx response.
                if(configResp != null && configResp.config != null){
                    BaseApplication.config =  configResp.config;
                }
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
                Log.d(TAG, "接口报错");
            }
        });
    }


    /**
     * Returning true from shouldOverrideUrlLoading stops the WebView from navigating by itself, so
     * ordinary URLs are loaded explicitly at the end.
     */
    private class  HomeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Dial links go to the system dialer, and the page is reloaded rather than navigated to
        // the tel: URL.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
            view.reload();
            return true;
        }

        // Gate for the search link. Signed out: under three free tries shows the toast and the
        // login prompt, otherwise opens LoginActivity. Signed in without vip == 1: under three
        // shows only the toast, otherwise opens PayActivity. Signed in with vip == 1 does nothing
        // more. For example, a signed-out user with getFreeCount() at 3 goes straight to
        // LoginActivity. The link itself is never loaded, and reading config.vip requires
        // BaseApplication.config to be set.
        if (url.contains("velrinix://goSearchPage")) {
            int freeTryCount = CommonUtils.getFreeCount();
            if( userInfo == null ){
                if (freeTryCount < 3 ){
                    showToast("免费试用");
                    showLoginAlert();
                } else{
                    goLoginActivity();
                }
            } else {
                if( BaseApplication.config.vip != 1 ){

                        if (freeTryCount < 3  ){
                            showToast("免费试用");
                        } else{
                            goPayActivity();
                        }
                    }
            }

            return true;
        }

        // Same gating as the search link, applied to the company page link.
        if (url.contains("velrinix://goCompanyPage")) {
            int freeTryCount = CommonUtils.getFreeCount();
            if( userInfo == null ){
                if (freeTryCount  < 3 ){
                    showToast("免费试用");
                    showLoginAlert();
                } else{
                    goLoginActivity();
                }
            }else{
                if( BaseApplication.config.vip != 1 ) {
                    if (freeTryCount  < 3 ){
                        showToast("免费试用");
                    } else{
                        goPayActivity();
                    }
                }
            }
            return true;
        }

        // Same gating again, applied to the company info link.
        if (url.contains("velrinix://goCompanyInfoPage")) {
            int freeTryCount  = CommonUtils.getFreeCount();
            if( userInfo == null ){
                if (freeTryCount  < 3 ){
                    showToast("免费试用");
                    showLoginAlert();
                } else{
                    goLoginActivity();
                }
            }else{
                if( BaseApplication.config.vip != 1) {
                    if (freeTryCount  < 3 ){
                        showToast("免费试用");
                    } else{
                        goPayActivity();
                    }
                }
            }
            return true;
        }
        // Any other URL, including http and https, is loaded in this same WebView rather than
        // handed to another app.
        view.loadUrl(url);
        return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After each load, calls the page's own setCookies function with ('app','1'). The back
            // button is then shown only while the WebView has history to go back to.
            String js = "javascript:setCookies('app','1');";
            view.loadUrl(js);
            if(view.canGoBack()){
                buttonBack.setVisibility(View.VISIBLE);
            }else{
                buttonBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Confirming opens login. Cancelling reloads the page the intercepted link was on.
     */
    public void showLoginAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("登录提示");
        builder.setMessage("点击'确定'按钮跳转登录页面,登录以后使用APP完整功能。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              goLoginActivity();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println("点了取消");
                webview.reload();
            }
        });
        builder.show();
    }

    /**
     * Resets the WebView to the home page before opening login, so coming back shows the home page
     * rather than the gated link's page.
     */
    public void goLoginActivity(){
        webview.loadUrl(AppConfig.HOME_PAGE_URL);
        Intent loginIntent = new Intent(getContext(), LoginActivity.class);
        startActivity(loginIntent);
    }

    /**
     * Called from onResume for a signed-in user. On status 0 it opens PayActivity, but only when
     * canCheckPayStatus allows it. A null body returns silently, and any other status is only
     * logged.
     */
    public void getPayStatus(String uid){
        ApiService apiService = ApiService.getInstance();
        Call<PayStatusResp> call = apiService.getPayStatus(uid);
        call.enqueue(new Callback<PayStatusResp>() {
            @Override
            public void onResponse(Call<PayStatusResp> call, final Response<PayStatusResp> response) {
                // The reply can arrive after the user has left and the fragment is detached.
                if (!isAdded()) {
                    return;
                }
                PayStatusResp payStatusResp = response.body();
                if( payStatusResp == null){
                    return;
                }
                if (payStatusResp.status == 0) {

                    if(canCheckPayStatus() ){
                        goPayActivity();
                    }
                }
                Log.d(TAG, "payStatusResp.status=" + payStatusResp.status);

            }

            @Override
            public void onFailure(Call<PayStatusResp> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Also resets the WebView to the home page first, as goLoginActivity does.
     */
    public void goPayActivity(){
        webview.loadUrl(AppConfig.HOME_PAGE_URL);
        Intent payIntent = new Intent(getContext(), PayActivity.class);
        startActivity(payIntent);
    }

    /**
     * Stores the current year-to-hour stamp on every call and returns whether the previously
     * stored stamp differed. For example, with a stamp for 10 o'clock stored, a call at 10:45
     * returns false and a call at 11:02 returns true, which also becomes the new stamp.
     */
    public boolean canCheckPayStatus(){
        SharedPreferences sp = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        String date = sp.getString("can_checked_pay_status", "");
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH时");
        String curDate = format.format(new Date(System.currentTimeMillis())); // 获取当前时间
        Log.d(TAG, "canCheckPayStatus:"+curDate);
        //存入数据
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("can_checked_pay_status", curDate);
        editor.apply();
        if (date.equals(curDate)) {
            return false;
        }
        return true;
    }

    /**
     * Same scheme with a day stamp, so onStart runs checkPermission only on the first start of
     * each calendar day.
     */
    public boolean canCheckPermission(){
        SharedPreferences sp = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        String date = sp.getString("can_checked_permission", "");
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        String curDate = format.format(new Date(System.currentTimeMillis())); // 获取当前时间
        Log.d(TAG, "canCheckPermission:"+curDate);
        //存入数据
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("can_checked_permission", curDate);
        editor.apply();
        if (date.equals(curDate)) {
            return false;
        }
        return true;
    }




    /**
     * If nothing is missing, it refreshes the config directly. Otherwise it asks through the
     * activity, and MasterActivity.onRequestPermissionsResult then calls requestConfig whatever
     * the user chose.
     */
    private void checkPermission() {
        mPermissionList.clear();//清空没有通过的权限

        //逐个判断是否还有未通过的权限
        for (int i = 0;i<sPermissions.length;i++){
            if (ContextCompat.checkSelfPermission(getContext(),sPermissions[i])!= PackageManager.PERMISSION_GRANTED){
                mPermissionList.add(sPermissions[i]);//添加还未授予的权限到mPermissionList中
            }
        }
        //申请权限
        if (mPermissionList.isEmpty()){//未授予的权限为空，表示都授予了
            requestConfig(); // 请求接口
        }else{//请求权限方法
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            ActivityCompat.requestPermissions(getActivity(),permissions, REQUEST_PERMISSIONS);
        }
    }

    public void showToast(String content){
        Toast.makeText(getActivity(),content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void onStart() {
        super.onStart();
        if (canCheckPermission()) {
            checkPermission();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume is paired with the onPause call below for session tracking.
        MobclickAgent.onResume(getActivity());
        if(AGConnectAuth.getInstance()!= null){
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }

        // Re-reads the user on every resume so a sign-in made in LoginActivity is picked up, and
        // the pay-status query runs on each resume while signed in.
        if( userInfo != null){
            getPayStatus(userInfo.getUid());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public static String readValueFromUrlStrByParamName(String urlStr, String name){
        if(urlStr==null || urlStr.length()<=0){
            return null;
        }
        // keep only the query part
        int q =urlStr.indexOf("?");
        if(q>=0){
            urlStr = urlStr.substring(q+1);
        }
        // split item by &
        String[] items = urlStr.split("&");
        name =name+"=";
        int start;
        for (String item: items) {
            start = item.indexOf(name);
            if( start==0 ){
                return item.substring(name.length());
            }
        }
        return null;
    }

}
