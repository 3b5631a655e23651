/*
 * A stack of full-screen popups laid over an Activity's content, with the top popup last in the
 * list. show() rejects null and already-listed popups, then calls attachTo. attachTo binds the
 * popup to this owner and its activity, and attach adds the popup's root view, with optional open
 * animations. Dismissing, animated or forced, removes the root view, takes the popup out of the
 * list and runs the hooks. It then clears activity and owner, so the popup can be shown again.
 * dismissTop sends a back press to the top popup.
 */
package com.syrovia.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * 用于界面Activity上放置一个全屏的弹出Popup界面。
 */
public class DzPopupViews extends ArrayList<DzPopupViews.Popup> {
	public final Activity activity;

	public DzPopupViews(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 弹出界面基类。
	 * 
	 * 子类指定rootView、backView、contentView等信息后，即可弹出全屏的对话框界面。
	 * 点击backView可以关闭对话框；contentView放置实际展示的UI界面。
	 */
	public static abstract class Popup {
		/**
		 * Set by attachTo and set to null after dismissal; animation loading and addContentView
		 * use it.
		 */
		protected Activity activity;
		protected DzPopupViews owner;

		public final View rootView;
		public final View backView;
		public final View contentView;

		public final boolean openAnimEnabled;
		public final boolean closeAnimEnabled;

		public Popup(View rootView) {
			this(rootView, true, true);
		}

		public Popup(View rootView, boolean openAnimEnabled, boolean closeAnimEnabled) {
			// Looks up the back and content views by id inside rootView; either one may be null,
			// which turns off its animation and, for the back view, its tap-to-close.
			this(rootView, rootView.findViewById(ViewIds.popup_view_back), //
					rootView.findViewById(ViewIds.popup_view_view), //
					openAnimEnabled, closeAnimEnabled);
		}

		public Popup(View rootView, View backView, View contentView, boolean openAnimEnabled,
				boolean closeAnimEnabled) {
			this.rootView = rootView;
			this.backView = backView;
			this.contentView = contentView;

			this.openAnimEnabled = openAnimEnabled;
			this.closeAnimEnabled = closeAnimEnabled;
		}

		/**
		 * Returns null when the view is missing or opening animations are off; attach then skips
		 * that view.
		 */
		protected Animation createOpenAnimation(boolean forBackView) {
			if (forBackView) {
				if (backView != null && openAnimEnabled) {
					return AnimationUtils.loadAnimation(activity, AnimResIds.popup_view_open_back);
				}
			} else {
				if (contentView != null && openAnimEnabled) {
					return AnimationUtils.loadAnimation(activity, AnimResIds.popup_view_open_view);
				}
			}

			return null;
		}

		protected Animation createCloseAnimation(boolean forBackView) {
			if (forBackView) {
				if (backView != null && closeAnimEnabled) {
					return AnimationUtils.loadAnimation(activity, AnimResIds.popup_view_close_back);
				}
			} else {
				if (contentView != null && closeAnimEnabled) {
					return AnimationUtils.loadAnimation(activity, AnimResIds.popup_view_close_view);
				}
			}

			return null;
		}

		/**
		 * 判断Popup是否正在显示。
		 */
		public boolean isShowing() {
			// The root view has a parent only between addContentView in attach and its removal on
			// dismiss.
			return rootView.getParent() != null;
		}

		/**
		 * 判断Popup是否可以通过点击空白区域关闭自己，默认true。
		 */
		public boolean canDismiss() {
			return true;
		}

		/**
		 * 按下返回键时的操作。
		 */
		public void onBackPressed() {
			dismiss();
		}

		/**
		 * 关闭Popup。
		 */
		public void dismiss() {
			dismissAnimated();
		}

		protected void onDismissStart() {
		}

		protected void onDismissed() {
		}

		protected void onShowStart() {
		}

		protected void onShown() {
		}

		/**
		 * 带动画的关闭Popup。
		 */
		public boolean dismissAnimated() {
			return dismissAnimated(null);
		}

		/**
		 * 带动画的关闭Popup。
		 * 
		 * @param afterDismiss
		 *            关闭后需要执行的操作。
		 * @return 如果Popup未展示则返回false。
		 */
		public boolean dismissAnimated(final Runnable afterDismiss) {
			if (!isShowing()) {
				return false;
			}

			Animation closeAnimBack = createCloseAnimation(true);
			// When both animations exist, only the content animation gets the listener, so the end
			// steps run once.
			Animation closeAnimView = createCloseAnimation(false);
			if (closeAnimBack != null || closeAnimView != null) {
				Animation anim = closeAnimView != null ? closeAnimView : closeAnimBack;
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						onDismissStart();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ViewUtils.removeFromParent(rootView);
						if (owner != null) {
							owner.remove(Popup.this);
						}

						onDismissed();

						ViewHandlers.run(afterDismiss);
						// Clearing these after the hooks lets the popup be attached again through
						// attachTo.
						activity = null;
						owner = null;
					}
				});

				if (closeAnimBack != null)
					backView.startAnimation(closeAnimBack);

				if (closeAnimView != null)
					contentView.startAnimation(closeAnimView);

				return true;
			} else {
				// Forcing avoids a loop: with closeAnimEnabled true but no views to animate, a
				// non-forced call would come back here.
				if (dismissOrAnimate(true)) {
					ViewHandlers.run(afterDismiss);
					return true;
				}
				return false;
			}
		}

		/**
		 * 根据指示强制关闭Popup，或判断已经配置有关闭动画的情况下以关闭动画关闭。
		 * 
		 * @param force
		 *            是否不使用关闭动画直接关闭。
		 * @return 如果Popup未展示则返回false。
		 */
		public boolean dismissOrAnimate(boolean force) {
			if (!isShowing()) {
				return false;
			}

			// A non-forced call with close animations on goes back to dismissAnimated, which falls
			// back to a forced dismissal when it has no views to animate.
			if (!force && closeAnimEnabled) {
				return dismissAnimated(null);
			}

			onDismissStart();

			ViewUtils.removeFromParent(rootView);
			if (owner != null) {
				owner.remove(this);
			}
			onDismissed();
			activity = null;
			owner = null;

			return true;
		}

		protected boolean attach() {
			// 拦截所有触摸事件。
			rootView.setOnClickListener(ViewUtils.emptyClickListener);

			// Both animations are loaded while activity is set, before the views are added.
			Animation openAnimBack = createOpenAnimation(true);
			Animation openAnimView = createOpenAnimation(false);

			if (backView != null) {
				backView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击背景以关闭Popup。
						if (canDismiss()) {
							dismiss();
						}
					}
				});
			}

			ViewGroup.LayoutParams lp = rootView.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			if (owner != null) {
				// Listed before the view is added, so the owner already counts this popup as top
				// while its hooks run.
				owner.add(this);
			}
			activity.addContentView(rootView, lp);

			// 加上内容视图的内间距，不遮挡顶部状态栏等。
			final View activityContentView = ViewUtils.getActivityContentView(activity);
			if (activityContentView != null) {
				rootView.setPadding(activityContentView.getPaddingLeft(), activityContentView.getPaddingTop(),
						activityContentView.getPaddingRight(), activityContentView.getPaddingBottom());
			}

			View titleMainView = rootView.findViewById(ViewIds.title_main);
			if (titleMainView != null) {
				TitleBarHelper.initTitleBar(titleMainView, activity);
			}

			if (openAnimBack != null || openAnimView != null) {
				// As with closing, the content animation carries the listener when both exist, so
				// onShowStart and onShown run once.
				Animation anim = openAnimView != null ? openAnimView : openAnimBack;
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						onShowStart();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						onShown();
					}
				});
			} else {
				// Without animations the show hooks run at once, in the same order.
				onShowStart();
				onShown();
			}

			if (openAnimBack != null)
				backView.startAnimation(openAnimBack);

			if (openAnimView != null)
				contentView.startAnimation(openAnimView);

			return isShowing();
		}

		protected boolean attachTo(DzPopupViews owner) {
			// A popup that is already showing, or that has no owner, activity or root view, is not
			// attached.
			if (owner == null || owner.activity == null || rootView == null || isShowing()) {
				return false;
			}
			activity = owner.activity;
			this.owner = owner;

			return attach();
		}
	}

	/**
	 * 当前界面是否有迭起半透明Popup显示着。
	 */
	public boolean hasPopups() {
		return !isEmpty();
	}

	/**
	 * 如果有存在的迭起半透明Popup，关闭最顶上的Popup。
	 */
	public boolean dismissTop() {
		if (hasPopups()) {
			get(size() - 1).onBackPressed();
			return true;
		}

		return false;
	}

	/**
	 * 显示迭起的半透明Popup。
	 */
	public boolean show(Popup popup) {
		if (popup == null) {
			return false;
		}

		// A popup already in the stack is not shown twice.
		if (indexOf(popup) >= 0) {
			return false;
		}

		return popup.attachTo(this);
	}

}
