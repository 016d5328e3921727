/*
 * Intercepts taps on two subscription channels and leaves all other channels to the base fragment.
 * A tap on the channel matching the MOOC site id first copies the stored login result into
 * MoocConfig and then opens MoocMainActivity; the scholarship channel opens
 * NingboResourceChannelActivity. checkLogin either starts the target at once or keeps it in
 * tempIntent. A kept intent waits until the login screen returns through onActivityResult with
 * request code 992, which re-reads the login data and then starts it.
 */
package com.gartetor.ningbo;

import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.SubscriptionFragment;
import com.zenrolio.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NingboSubscriptionFragment extends SubscriptionFragment {

    public static SubscriptionFragment getInstance() {
        return new NingboSubscriptionFragment();
    }

    @Override
    public void onItemClick(int position) {
        RssChannelInfo feed = getChannelInfo(position);
        // The two ids come from different R classes: this app's own and the com.gartetor
        // library's.
        if (feed != null && feed.getUuid().equals(getString(R.string.site_id_mooc))) {
            parseMoocLoginInfo();
            Intent intent = new Intent(getActivity(), MoocMainActivity.class);
            checkLogin(feed, intent);
        }else if (feed != null && feed.getUuid().equals(getString(com.gartetor.R.string.site_id_scholarship))){
            Intent intent;
            intent = new Intent(getActivity(), NingboResourceChannelActivity.class);

            checkLogin(feed, intent);
        }
        else {
            super.onItemClick(position);
        }
    }

    /**
     * Starts the target at once when the channel needs no login, when there is no login binder, or
     * when the binder reports that no login is needed; otherwise the intent waits in tempIntent.
     */
    public void checkLogin(RssChannelInfo feed, Intent intent) {
        ActivityIntent activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
        if (feed.getNeedLogin() == 1) {
            if (loginServiceBinder != null && loginServiceBinder.checkNeedLogin(getActivity(), 992)) {
                tempIntent = activityIntent;
            } else {
                startActivity(activityIntent);
            }
        } else {
            startActivity(activityIntent);
        }
    }

    private void parseMoocLoginInfo(){
        // Walks msg.other.mooc in the saved login JSON; a missing level leaves the user's fields
        // unset, and optString gives an empty string rather than null for absent keys.
        String loginResultstr = SaveLoginInfo.getLoginResultStr(getActivity());

        User user = new User();
        if(null != loginResultstr){
            try {
                JSONObject jsonObject = new JSONObject(loginResultstr);
                JSONObject jsonMsg = jsonObject.optJSONObject("msg");
                if(null != jsonMsg){
                    JSONObject jsonOther = jsonMsg.optJSONObject("other");
                    if(null != jsonOther){
                        JSONObject jsonMooc = jsonOther.optJSONObject("mooc");
                        if(null != jsonMooc){
                            user.username = jsonMooc.optString("moocUname");
                            user.schoolid = jsonMooc.optString("schoolid");
                            user.school = jsonMooc.optString("schoolName");
                            user.userid = jsonMooc.optString("cxid");
                            user.id = user.userid;
                            user.jsonString = jsonMooc.toString();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The user is saved only when a mooc object was found, since only that path sets
        // jsonString.
        if(null != user.jsonString){
            MoocConfig.setUser(getActivity(), user);
        }

        if(null != user.school){
            Site site = new Site();
            site.name = user.school;
            site.id = user.schoolid;
            MoocConfig.setSchool(getActivity(), site);
        }

        // The stored username and password are copied on every call, whether or not the JSON held
        // MOOC data.
        MoocConfig.setUsernameAndPassword(getActivity(), SaveLoginInfo.getUsername(getActivity()), SaveLoginInfo.getPassword(getActivity()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 992) {
            // The pending intent is launched only for result code -1, after the freshly saved
            // login data is parsed; any other result drops the intent so it never starts later.
            if (tempIntent != null && resultCode == -1) {
                parseMoocLoginInfo();
                startActivity(tempIntent);
                tempIntent = null;
            } else {
                tempIntent = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
