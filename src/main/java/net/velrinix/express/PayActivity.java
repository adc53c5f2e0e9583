package net.velrinix.express;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The pay screen. The payment itself goes through a billing service that is not part of this app. */
public class PayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        TextView title = findViewById(R.id.navigation_title);
        title.setText("开通会员");
    }

    public void onBackClick(View v) {
        finish();
    }
}
