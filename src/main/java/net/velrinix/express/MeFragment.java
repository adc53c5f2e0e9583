/*
 * Builds the me tab from fragment_me and makes its btn_go_logoff button start LogoffActivity. The
 * fragment keeps no state, and each click starts a new instance of that screen.
 */
package net.velrinix.express;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** The me tab: opens the account deletion screen. */
public class MeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        view.findViewById(R.id.btn_go_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent names LogoffActivity by class, so no other app can answer it.
                startActivity(new Intent(getContext(), LogoffActivity.class));
            }
        });
        return view;
    }
}
