/*
 * Supplies the pages of a pooja screen's pager and picks a fragment for each page by comparing its
 * title, ignoring case, with localized strings for videos, audios, panchang and text. The titles
 * list fixes the page count, order and labels. The sections list supplies the data for the
 * panchang and text pages. A title that matches none of the four, or a missing section with the
 * needed filter, yields an empty Fragment, so the pager never receives null.
 */
package com.quavidor.shakti.ui.pooja;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.Pooja;
import com.quavidor.shakti.ui.audios.AudioListFragment;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.ui.videos.VideoListFragment;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.util.ArrayList;

public class PoojaPagerAdapter extends FragmentStatePagerAdapter {
    private Context mContext;
    private ArrayList<String> mPoojaPageList;
    private ArrayList<Pooja.Sections> mSections;
    private String mPoojaId;

    public PoojaPagerAdapter(Context mContext, FragmentManager fm, ArrayList<String> mPoojaPageList, ArrayList<Pooja.Sections> mSections, String mPoojaId) {
        // Only the page on screen is moved to resumed, and neighbouring pages stop at started, so
        // the onResume analytics in the page fragments fire only when a page becomes current.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mContext = mContext;
        this.mPoojaPageList = mPoojaPageList;
        this.mSections = mSections;
        this.mPoojaId = mPoojaId;
    }

    @Override
    public Fragment getItem(int position) {

        String pagerName = mPoojaPageList.get(position);
        BaseFragment mBaseFragment = null;

        if (pagerName.equalsIgnoreCase(mContext.getString(R.string.videos))) {
            mBaseFragment = VideoListFragment.
                    create(mPoojaId, true, true
                            , "pooja");
        } else if (pagerName.equalsIgnoreCase(mContext.getString(R.string.audios))) {
            mBaseFragment = AudioListFragment.create(mPoojaId);

        } else if (pagerName.equalsIgnoreCase(mContext.getString(R.string.panchang))) {
            // Every section is scanned and the last one whose filter is panchang wins; the web
            // view gets isFromPoojaText false, so it hides its own toolbar.
            for (Pooja.Sections sections : mSections) {
                if ("panchang".equalsIgnoreCase(sections.getFilter())) {
                    String htmlLink = getHtmlLink(sections);
                    Log.d("gson", "panchanga HTML : " + htmlLink);
                    mBaseFragment = PoojaWebView.create(sections.getName(), htmlLink, false);
                }
            }

        } else if (pagerName.equalsIgnoreCase(mContext.getString(R.string.text))) {
            for (Pooja.Sections sections : mSections) {
                if ("text".equalsIgnoreCase(sections.getFilter())) {
                    mBaseFragment = PoojaTextFragment.create(sections.getName(), sections.get_id());
                }
            }
        }
        return mBaseFragment != null ? mBaseFragment : new Fragment();
    }

    /**
     * Appends date and language to the section's link, so that link must already carry a query
     * string. A stored language of hi gives language=hin and anything else gives eng, so a link
     * ending ?id=5 becomes ?id=5&date= followed by Utils.getDate(), then &language=eng.
     */
    private String getHtmlLink(Pooja.Sections sections) {
        String language = "hi".equals(PreferenceUtils.getStringFromSharedPreference(mContext, "languageSettings")) ? "hin" : "eng";
        String htmlLink = sections.getHtmlLink();
        htmlLink += "&date=" + Utils.getDate();
        htmlLink += "&language=" + language;
        return htmlLink;
    }

    @Override
    public int getCount() {
        return mPoojaPageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPoojaPageList.get(position);
    }
}
