// Stand-in for me.yokeyword.fragmentation.SupportActivity (Fragmentation 1.x, not served): hosts the fragment stack
// and routes the back key to the top visible fragment's onBackPressedSupport() before popping.
package me.yokeyword.fragmentation;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

public class SupportActivity extends AppCompatActivity {
    private int mContainerId;

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        mContainerId = containerId;
        SupportFragmentDelegate.loadRootFragment(getSupportFragmentManager(), containerId, toFragment);
    }

    private Fragment topFragment() {
        return SupportFragmentDelegate.top(getSupportFragmentManager(), mContainerId);
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        SupportFragmentDelegate.start(getSupportFragmentManager(), mContainerId, topFragment(), toFragment, -1, launchMode);
    }

    public void startWithPop(ISupportFragment toFragment) {
        SupportFragmentDelegate.startWithPop(getSupportFragmentManager(), mContainerId, topFragment(), toFragment);
    }

    public void pop() {
        SupportFragmentDelegate.pop(getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        if (dispatchBackPressed(getSupportFragmentManager())) return;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    private boolean dispatchBackPressed(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isResumed() && !f.isHidden()) {
                FragmentManager child = f.getChildFragmentManager();
                if (dispatchBackPressed(child)) return true;
                if (child.getBackStackEntryCount() > 0) {
                    SupportFragmentDelegate.pop(child);
                    return true;
                }
                return ((ISupportFragment) f).onBackPressedSupport();
            }
        }
        return false;
    }
}
