/*
 * Pages through a list of Notice items, one NoticeFragment per position, on top of a
 * FragmentStatePagerAdapter. The constructor fills a pool of fragments, and getItem takes the
 * fragment at the same index, hands it the notice and the activity, and returns it. getCount
 * follows the notices list, so the pool must hold at least as many fragments as there are notices.
 */
package com.ixvilia.im.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ixvilia.im.activity.MultiChatActivity;
import com.ixvilia.im.fragments.NoticeFragment;
import com.ixvilia.im.model.beans.Notice;

import java.util.ArrayList;
import java.util.List;

public class NoticePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Each adapter has its own pool, the fragments of its activity's pager. It only grows, and a
     * position always maps to the same fragment instance.
     */
    private List<NoticeFragment> noticeFragments = new ArrayList<NoticeFragment>(8);

    private MultiChatActivity context;
    private List<Notice> notices;

    public NoticePagerAdapter(FragmentManager fm, MultiChatActivity context, List<Notice> notices) {
        super(fm);

        this.notices = notices;
        this.context = context;

        // The pool is new here, so existsSize is 0: one to four notices give seven fragments, five
        // or more give one per notice, and zero notices give none.
        int existsSize = noticeFragments.size();
        if (this.notices.size() <= 4 && existsSize < this.notices.size()) {
            noticeFragments.add(new NoticeFragment());
            noticeFragments.add(new NoticeFragment());
            noticeFragments.add(new NoticeFragment());
            noticeFragments.add(new NoticeFragment());
            noticeFragments.add(new NoticeFragment());
            noticeFragments.add(new NoticeFragment());
            noticeFragments.add(new NoticeFragment());
        } else if (notices.size() > noticeFragments.size()) {
            for (int i = 0; i < this.notices.size() - existsSize; i++) {
                noticeFragments.add(new NoticeFragment());
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The notice and activity are set on every call, so the fragment reflects the list at this
        // position whenever the pager asks for it.
        NoticeFragment noticeFragment = noticeFragments.get(position);
        noticeFragment.setNotice(notices.get(position));
        noticeFragment.setContext(context);
        return noticeFragment;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
