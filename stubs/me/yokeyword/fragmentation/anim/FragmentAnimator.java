// Stand-in for me.yokeyword.fragmentation.anim.FragmentAnimator (Fragmentation 1.x, not served).
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
    protected int enter;
    protected int exit;

    public FragmentAnimator(int enter, int exit) {
        this.enter = enter;
        this.exit = exit;
    }
}
