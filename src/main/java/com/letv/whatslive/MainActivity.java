/*
 * A demo launcher screen that logs the device model, SDK level and release, then wires five
 * buttons. Two buttons call BusinessManager network requests, an external login and a program-end
 * query, and report the outcome with toasts. The other three open StartLiveActivity,
 * PlayVideoActivity or RtspStartLiveActivity. They do so only when LoginUtil returns a non-empty
 * uid and a non-empty SSO token at click time; otherwise they prompt the user to log in. The only
 * state shared across the buttons is what LoginUtil reads.
 */
package com.letv.whatslive;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.selviria.leautocamera.R;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.util.DebugLog;
import com.ixdeto.sdk.ui.bean.LoginUserInfo;
import com.ixdeto.sdk.ui.bean.ProgramEndInfo;
import com.ixdeto.sdk.ui.manager.BusinessManager;
import com.ixdeto.sdk.ui.request.INetworkCallback;
import com.ixdeto.sdk.ui.util.LoginUtil;

public class MainActivity extends Activity {

    private int REQUEST_READ_PHONE_STATE = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initListener runs, because findViewById returns null
        // for the buttons until then and each setOnClickListener call would throw.
        setContentView(R.layout.activity_main);

        String phone_model = android.os.Build.MODEL;
        int phone_build_version = android.os.Build.VERSION.SDK_INT;
        String phone_version_release = android.os.Build.VERSION.RELEASE;
        // The three values are joined with "---" under the tag "phone_message", for example
        // "MODEL---28---9" for SDK 28, release "9".
        DebugLog.log("phone_message",phone_model+"---"+phone_build_version+"---"+phone_version_release);

        initListener();
    }



    /**
     * Called once from onCreate. Each listener below starts its own request or activity, and
     * nothing is cached between clicks, so a repeated click sends a new request.
     */
    public void initListener(){

        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The uid and token literals are passed unchanged to the login call, and the
                // callback's two methods below handle its success and failure.
                BusinessManager.getExternalAppLogin(getApplicationContext(), "YOUR_UID", "YOUR_SSO_TOKEN", new INetworkCallback() {
                    @Override
                    public void OnNetworkSuccessListener(Object object) {
                        Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_SHORT).show();
                        // The success object is cast to LoginUserInfo, so any other result type
                        // would throw ClassCastException here, after the toast has already shown.
                        LoginUserInfo mLogininfos = (LoginUserInfo) object;
                    }

                    @Override
                    public void OnNetworkErrorListener(HttpException e) {
                        // A generic "error" toast always shows first. A second, specific toast
                        // follows only for the codes listed, and any other code gets just the
                        // generic one.
                        Toast.makeText(getApplicationContext(),"error",Toast.LENGTH_SHORT).show();

                        // The messages say 1001–1008 cover transport problems such as no
                        // permission, no network, connect or read timeout, bad URL and server
                        // error. 2000 asks the user to check UID and SSO_TOKEN, and 2001 reports
                        // empty server data.
                        switch (e.getErrorCode()){
                            case 1001:
                                Toast.makeText(getApplicationContext(),"没有网络访问权限",Toast.LENGTH_SHORT).show();
                                break;
                            case 1002:
                                Toast.makeText(getApplicationContext(),"返回数据异常",Toast.LENGTH_SHORT).show();
                                break;
                            case 1003:
                                Toast.makeText(getApplicationContext(),"当前无网",Toast.LENGTH_SHORT).show();
                                break;
                            case 1004:
                                Toast.makeText(getApplicationContext(),"连接超时",Toast.LENGTH_SHORT).show();
                                break;
                            case 1005:
                                Toast.makeText(getApplicationContext(),"读取超时",Toast.LENGTH_SHORT).show();
                                break;
                            case 1006:
                                Toast.makeText(getApplicationContext(),"请求URL有误",Toast.LENGTH_SHORT).show();
                                break;
                            case 1007:
                                Toast.makeText(getApplicationContext(),"服务器异常",Toast.LENGTH_SHORT).show();
                                break;
                            case 1008:
                                Toast.makeText(getApplicationContext(),"其他异常",Toast.LENGTH_SHORT).show();
                                break;
                            case 2000:
                                Toast.makeText(getApplicationContext(),"登录失败，请检查UID和SSO_TOKEN",Toast.LENGTH_SHORT).show();
                                break;
                            case 2001:
                                Toast.makeText(getApplicationContext(),"服务器返回数据为空",Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }

                    }
                });
            }
        });

        findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The success value is cast to ProgramEndInfo below, and errors use the same toast
                // scheme as the login button.
                BusinessManager.getProgramEnd(getApplicationContext(), "22222", new INetworkCallback() {
                    @Override
                    public void OnNetworkSuccessListener(Object object) {
                        Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_SHORT).show();
                        ProgramEndInfo mProgramEndInfo = (ProgramEndInfo) object;
                    }

                    @Override
                    public void OnNetworkErrorListener(HttpException e) {
                        Toast.makeText(getApplicationContext(),"error",Toast.LENGTH_SHORT).show();
                        // This mapping has no 2000 case, so a 2000 error here falls to default and
                        // only the generic "error" toast appears.
                        switch (e.getErrorCode()){
                            case 1001:
                                Toast.makeText(getApplicationContext(),"没有网络访问权限",Toast.LENGTH_SHORT).show();
                                break;
                            case 1002:
                                Toast.makeText(getApplicationContext(),"返回数据异常",Toast.LENGTH_SHORT).show();
                                break;
                            case 1003:
                                Toast.makeText(getApplicationContext(),"当前无网",Toast.LENGTH_SHORT).show();
                                break;
                            case 1004:
                                Toast.makeText(getApplicationContext(),"连接超时",Toast.LENGTH_SHORT).show();
                                break;
                            case 1005:
                                Toast.makeText(getApplicationContext(),"读取超时",Toast.LENGTH_SHORT).show();
                                break;
                            case 1006:
                                Toast.makeText(getApplicationContext(),"请求URL有误",Toast.LENGTH_SHORT).show();
                                break;
                            case 1007:
                                Toast.makeText(getApplicationContext(),"服务器异常",Toast.LENGTH_SHORT).show();
                                break;
                            case 1008:
                                Toast.makeText(getApplicationContext(),"其他异常",Toast.LENGTH_SHORT).show();
                                break;
                            case 2001:
                                Toast.makeText(getApplicationContext(),"服务器返回数据为空",Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }


                    }
                });

            }
        });

        findViewById(R.id.btn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats null and "" alike, so a missing or blank uid or token
                // blocks navigation and shows the login prompt instead.
                if(!TextUtils.isEmpty(LoginUtil.getUid(getApplicationContext()))
                        &&!TextUtils.isEmpty(LoginUtil.getSsoToken(getApplicationContext()))){
                    Intent intent = new Intent(MainActivity.this,StartLiveActivity.class);
                    // StartLiveActivity reads this "title" extra and copies it into its fragment's
                    // arguments.
                    intent.putExtra("title","测试");
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(),"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });


        findViewById(R.id.btn4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(LoginUtil.getUid(getApplicationContext()))
                        &&!TextUtils.isEmpty(LoginUtil.getSsoToken(getApplicationContext()))){
                    // No extras are added, so PlayVideoActivity reads "Id" as 0 and "programId"
                    // and the user fields as null, and requests program detail with a null id.
                    Intent intent = new Intent(MainActivity.this,PlayVideoActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(),"请先登录",Toast.LENGTH_SHORT).show();
                }

            }
        });

        findViewById(R.id.btn5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(LoginUtil.getUid(getApplicationContext()))
                        &&!TextUtils.isEmpty(LoginUtil.getSsoToken(getApplicationContext()))){
                    Intent intent = new Intent(MainActivity.this,RtspStartLiveActivity.class);
                    // Both extras are set before startActivity, since the target reads them from
                    // its launching intent.
                    intent.putExtra("rtsp","rtsp");
                    intent.putExtra("title","测试");
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(),"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
