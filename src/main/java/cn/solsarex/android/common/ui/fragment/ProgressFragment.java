package cn.solsarex.android.common.ui.fragment;

/**
 * A fragment with one page of data: subclasses give the layout (getContentResId or
 * onCreateContentResId), set it up in onInit and load in onLoad, which runs when the fragment is
 * first shown and again on each return while isOpenResumeLoad() holds. Loading, empty and error
 * states come from LazyFragment.
 */
public abstract class ProgressFragment extends LazyFragment {
}
