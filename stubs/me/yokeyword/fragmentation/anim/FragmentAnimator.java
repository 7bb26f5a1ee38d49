// Stand-in for me.yokeyword.fragmentation.anim.FragmentAnimator (Fragmentation 1.x, not served).
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
}
