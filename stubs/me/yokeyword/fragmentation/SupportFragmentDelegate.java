// Stand-in for me.yokeyword.fragmentation.SupportFragmentDelegate (Fragmentation 1.x, not served):
// a fragment stack per container on the support FragmentManager's back stack.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class SupportFragmentDelegate {
    private static final String ARG_RESULT_RC = "fragmentation_arg_result_rc";
    private static final String ARG_RESULT_FROM = "fragmentation_arg_result_from";
    private static final String ARG_RESULT_CODE = "fragmentation_arg_result_code";
    private static final String ARG_RESULT_DATA = "fragmentation_arg_result_data";
    private static final String ARG_CONTAINER = "fragmentation_arg_container";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Fragment mFragment;
    Bundle mNewBundle;
    private FragmentManager mHostFm;

    SupportFragmentDelegate(ISupportFragment fragment) {
        mFragment = (Fragment) fragment;
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        start(mFragment.getFragmentManager(), mFragment.getId(), mFragment, toFragment, -1, launchMode);
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        start(mFragment.getFragmentManager(), mFragment.getId(), mFragment, toFragment, requestCode, ISupportFragment.STANDARD);
    }

    void onAttach() {
        mHostFm = mFragment.getFragmentManager();
    }

    void setFragmentResult(int resultCode, Bundle bundle) {
        Bundle args = args(mFragment);
        args.putInt(ARG_RESULT_CODE, resultCode);
        args.putBundle(ARG_RESULT_DATA, bundle);
    }

    void onDestroy() {
        final Bundle args = mFragment.getArguments();
        final FragmentManager fm = mHostFm;
        if (!mFragment.isRemoving() || fm == null || args == null || !args.containsKey(ARG_RESULT_RC)) return;
        final String from = args.getString(ARG_RESULT_FROM);
        final int requestCode = args.getInt(ARG_RESULT_RC);
        final int resultCode = args.getInt(ARG_RESULT_CODE, ISupportFragment.RESULT_CANCELED);
        final Bundle data = args.getBundle(ARG_RESULT_DATA);
        args.remove(ARG_RESULT_RC);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Fragment requester = fm.isDestroyed() ? null : fm.findFragmentByTag(from);
                if (requester instanceof ISupportFragment) {
                    ((ISupportFragment) requester).onFragmentResult(requestCode, resultCode, data);
                }
            }
        });
    }

    static Bundle args(Fragment f) {
        Bundle b = f.getArguments();
        if (b == null) {
            b = new Bundle();
            f.setArguments(b);
        }
        return b;
    }

    static void execute(FragmentManager fm) {
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            if (!String.valueOf(e.getMessage()).contains("already executing")) throw e;
        }
    }

    static List<Fragment> stack(FragmentManager fm, int containerId) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ISupportFragment && f.getId() == containerId && !f.isRemoving()) out.add(f);
        }
        return out;
    }

    static Fragment top(FragmentManager fm, int containerId) {
        List<Fragment> s = stack(fm, containerId);
        return s.isEmpty() ? null : s.get(s.size() - 1);
    }

    /**
     * Tags and back-stack names are the class name plus an identity hash; the library uses the
     * bare class name, so findFragmentByTag with a class name finds nothing added through this
     * stub.
     */
    private static String tagOf(Fragment f) {
        return f.getClass().getName() + "#" + Integer.toHexString(System.identityHashCode(f));
    }

    private static boolean hasEntry(FragmentManager fm, String name) {
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (name != null && name.equals(fm.getBackStackEntryAt(i).getName())) return true;
        }
        return false;
    }

    private static Fragment findLast(List<Fragment> stack, Class<?> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).getClass().getName().equals(cls.getName())) return stack.get(i);
        }
        return null;
    }

    static void loadRootFragment(FragmentManager fm, int containerId, ISupportFragment toFragment) {
        execute(fm);
        if (!stack(fm, containerId).isEmpty()) return;
        Fragment to = (Fragment) toFragment;
        // The root is added without a back-stack entry, so pop() and popTo with includeTarget
        // never remove it; the library's loadRootFragment adds the root to the back stack by
        // default.
        fm.beginTransaction().add(containerId, to, tagOf(to)).commitAllowingStateLoss();
        execute(fm);
    }

    static void loadMultipleRootFragment(FragmentManager fm, int containerId, int showPosition, ISupportFragment... fragments) {
        execute(fm);
        if (!stack(fm, containerId).isEmpty()) return;
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment f = (Fragment) fragments[i];
            ft.add(containerId, f, tagOf(f));
            if (i != showPosition) ft.hide(f);
        }
        ft.commitAllowingStateLoss();
        execute(fm);
    }

    static void showHideFragment(FragmentManager fm, ISupportFragment show, ISupportFragment hide) {
        if (show == hide) return;
        FragmentTransaction ft = fm.beginTransaction().show((Fragment) show);
        if (hide != null) ft.hide((Fragment) hide);
        ft.commitAllowingStateLoss();
        execute(fm);
    }

    static void start(FragmentManager fm, int containerId, Fragment from, ISupportFragment toFragment, int requestCode, int launchMode) {
        execute(fm);
        Fragment to = (Fragment) toFragment;
        List<Fragment> stack = stack(fm, containerId);
        Fragment top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (launchMode == ISupportFragment.SINGLETASK || launchMode == ISupportFragment.SINGLETOP) {
            Fragment existing = findLast(stack, to.getClass());
            if (existing != null && (launchMode == ISupportFragment.SINGLETASK || existing == top)) {
                popAbove(fm, stack, existing);
                Bundle bundle = new Bundle();
                if (to.getArguments() != null) bundle.putAll(to.getArguments());
                Bundle newBundle = toFragment.getSupportDelegate().mNewBundle;
                if (newBundle != null) bundle.putAll(newBundle);
                args(existing).putAll(bundle);
                ((ISupportFragment) existing).onNewBundle(bundle);
                return;
            }
        }
        args(to).putInt(ARG_CONTAINER, containerId);
        if (requestCode >= 0 && from != null) {
            args(to).putInt(ARG_RESULT_RC, requestCode);
            args(to).putString(ARG_RESULT_FROM, from.getTag());
        }
        String tag = tagOf(to);
        // No enter or exit animations are set on the transaction, unlike the library, which
        // applies the fragment animator.
        FragmentTransaction ft = fm.beginTransaction().add(containerId, to, tag);
        if (top != null) ft.hide(top);
        ft.addToBackStack(tag).commitAllowingStateLoss();
        execute(fm);
    }

    private static void popAbove(FragmentManager fm, List<Fragment> stack, Fragment target) {
        int idx = stack.indexOf(target);
        for (int i = idx + 1; i < stack.size(); i++) {
            String tag = stack.get(i).getTag();
            if (hasEntry(fm, tag)) {
                fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                execute(fm);
                return;
            }
        }
    }

    static void pop(FragmentManager fm) {
        execute(fm);
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            execute(fm);
        }
    }

    static void popTo(FragmentManager fm, int containerId, Class<?> targetClass, boolean includeTarget) {
        execute(fm);
        List<Fragment> stack = stack(fm, containerId);
        Fragment target = findLast(stack, targetClass);
        if (target == null) return;
        if (includeTarget && hasEntry(fm, target.getTag())) {
            fm.popBackStack(target.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            execute(fm);
        } else {
            popAbove(fm, stack, target);
        }
    }

    static void startWithPop(FragmentManager fm, int containerId, Fragment from, ISupportFragment toFragment) {
        execute(fm);
        if (from == null) {
            start(fm, containerId, null, toFragment, -1, ISupportFragment.STANDARD);
        } else if (hasEntry(fm, from.getTag())) {
            fm.popBackStack(from.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            execute(fm);
            start(fm, containerId, top(fm, containerId), toFragment, -1, ISupportFragment.STANDARD);
        } else {
            Fragment to = (Fragment) toFragment;
            fm.beginTransaction().remove(from).add(containerId, to, tagOf(to)).commitAllowingStateLoss();
            execute(fm);
        }
    }

    static void startWithPopTo(FragmentManager fm, int containerId, ISupportFragment toFragment, Class<?> targetClass, boolean includeTarget) {
        popTo(fm, containerId, targetClass, includeTarget);
        start(fm, containerId, top(fm, containerId), toFragment, -1, ISupportFragment.STANDARD);
    }
}
