/*
 * A fragment showing a row of share icons, each tagged with a Channels constant; a tap forwards
 * that tag to the host activity through OnFragmentInteractionListener. When the view is built, the
 * package manager is asked which activities accept a plain-text ACTION_SEND, and the SMS and
 * Facebook icons are replaced by a matching target's own icon where its package name matches. The
 * host is captured in onAttach and cleared in onDetach, so taps outside that window do nothing.
 * After the host activity is created, instagramContainer is hidden unless that package is
 * installed and not disabled by the application.
 */
package com.dortelio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortelio.DorteLioApplication;
import com.dortelio.R;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link com.dortelio.ui.ShareBar.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ShareBar#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ShareBar extends Fragment implements View.OnClickListener  {
    public static final String TAG = "ShareBar";

    /**
     * Set in onAttach and cleared in onDetach; onClick checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    private RelativeLayout smsContainer;
    private RelativeLayout facebookContainer;
    private RelativeLayout twitterContainer;
    private RelativeLayout instagramContainer;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     *@return A new instance of fragment ShareBar.
     */
    public static ShareBar newInstance() {
        // The arguments bundle is empty; attaching it only ensures getArguments is non-null.
        ShareBar fragment = new ShareBar();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ShareBar() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_share_blank, container, false);

        smsContainer = (RelativeLayout) view.findViewById(R.id.rl_sms_container);
        facebookContainer = (RelativeLayout) view.findViewById(R.id.rl_facebook_container);
        twitterContainer = (RelativeLayout) view.findViewById(R.id.rl_twitter_container);
        instagramContainer = (RelativeLayout) view.findViewById(R.id.rl_instagram_container);

        final ImageView smsImage = (ImageView) view.findViewById(R.id.share_bar_sms);
        final ImageView fbImage = (ImageView) view.findViewById(R.id.share_bar_fb);
        final ImageView twitterImage = (ImageView) view.findViewById(R.id.share_bar_twitter);
        final ImageView instagramImage = (ImageView) view.findViewById(R.id.share_bar_instagram);

        // The tag carries the channel to onClick, which casts it back to Channels; each clickable
        // image here is tagged with one.
        smsImage.setTag(Channels.SMS);
        fbImage.setTag(Channels.FB);
        twitterImage.setTag(Channels.TWITTER);
        instagramImage.setTag(Channels.INSTAGRAM);

        smsImage.setOnClickListener(this);
        fbImage.setOnClickListener(this);
        twitterImage.setOnClickListener(this);
        instagramImage.setOnClickListener(this);

        // getActivity is dereferenced here, so the view must be built while the fragment is
        // attached.
        final Context context = this.getActivity().getBaseContext();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        PackageManager pm = context.getPackageManager();

        // Lists the activities that accept a plain-text ACTION_SEND; initImage searches this list
        // by exact package name.
        final List<ResolveInfo> shareTargets = pm.queryIntentActivities(share, 0);

        // getDefaultSmsPackage exists only from KitKat on, so older devices use a fixed package
        // name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            initImage(smsImage, pm, shareTargets, defaultSmsPackageName);
        } else {
            String defaultSmsPackageName = "com.android.mms";
            initImage(smsImage, pm, shareTargets, defaultSmsPackageName);
        }

        // When no share target's package name equals the given string, the bundled ic_facebook
        // drawable is set instead.
        boolean initFb = initImage(fbImage, pm, shareTargets, "facebook");
        if (!initFb) {
            fbImage.setImageResource(R.drawable.ic_facebook);
        }

        return view;
    }

    private DorteLioApplication getAApplication() {
        return (DorteLioApplication) getActivity().getApplicationContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The container stays visible only when the package is found and the application's
        // isInstagramDisabled returns false.
        final boolean instagramInstalled = isPackageInstalled("com.instagram.android",
                getActivity().getApplicationContext()) && !getAApplication().isInstagramDisabled();

        if (!instagramInstalled) {
            instagramContainer.setVisibility(View.GONE);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sets the image to the icon of the first share target whose package name equals packageName
     * and returns whether one was found; with no match the image keeps its layout drawable.
     * StringUtils.equals counts two nulls as equal, so a null packageName matches a target whose
     * package name is null.
     */
    private boolean initImage(ImageView image, PackageManager pm, List<ResolveInfo> shareTargets,
                                  final String packageName) {

        final ResolveInfo shareTarget = CollectionUtils.find(shareTargets, new Predicate<ResolveInfo>() {
            @Override
            public boolean evaluate(ResolveInfo object) {
                return StringUtils.equals(packageName, object.activityInfo.packageName);
            }
        });

        if(shareTarget != null) {
            image.setImageDrawable(shareTarget.loadIcon(pm));
        }

        return shareTarget != null;
    }

    @Override
    public void onClick(View v) {
        // Taps after detach or on untagged views are ignored.
        if (mListener != null && v.getTag() != null) {
            mListener.onStartSharing((Channels) v.getTag());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a clear message when the host activity does not implement the
        // listener.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to receive the chosen sharing channel.
     */
    public interface OnFragmentInteractionListener {
        public void onStartSharing(Channels channel);
    }

    /**
     * EMAIL and WHATSUP are never set as tags in this fragment, but the host's switch handles
     * them.
     */
    public enum Channels {
        SMS, EMAIL, FB, TWITTER, WHATSUP, INSTAGRAM
    }

}
