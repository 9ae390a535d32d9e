/*
 * Builds a popup bubble of clickable icon-and-title items anchored to a chat message view. The
 * constructor inflates the quickbar layout, picks a left or right bubble background depending on
 * whether the message was received, and prepares a drop-in animation for the item track. Callers
 * then add ActionItems and call show(). show() configures an inner PopupWindow in preShow,
 * measures the layout, picks the x position by message side, chooses an animation style, rebuilds
 * the item views from the stored list and displays the inner window. The class extends
 * PopupWindow, but display and dismissal go through the separate window field.
 */
package QuickBar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavetor.trans.main.MainActivity;
import com.quavetor.trans.main.R;

import java.util.ArrayList;

public class QuickActionBar extends PopupWindow {
    /**
     * This inner window is the one show() displays and MyDismiss closes. The superclass instance
     * only receives the content view.
     */
    private final PopupWindow window;
    private Drawable background = null;
    private final WindowManager windowManager;

    /**
     * Values for setAnimStyle. ANIM_AUTO picks among the other three from where the arrow would
     * sit on screen.
     */
    public final static int ANIM_GROW_FROM_LEFT = 1; //气泡放大的方向
    public final static int ANIM_GROW_FROM_RIGHT = 2;
    public final static int ANIM_GROW_FROM_CENTER = 3;
    public final static int ANIM_AUTO = 4;
    private int animStyle;
    private boolean animateTrack;
    private ViewGroup mTrack;
    private ImageView mArrowUp;
    private Animation mTrackAnim;
    private LayoutInflater inflater;
    private ArrayList<ActionItem> actionItems;
    private Context context;
    private boolean IsComeMsg ;
    private View anchor;
    private View root;
    /**
     * 构造函数
     * @param anchor
     * @param IsComeMsg
     */
    public QuickActionBar(View anchor,boolean IsComeMsg) {
    	
        super(anchor);
        this.IsComeMsg = IsComeMsg;
        this.anchor = anchor;
        this.window = new PopupWindow(anchor.getContext());

        //当在外部被touch之后收回
        this.window.setTouchInterceptor(new View.OnTouchListener() {
            // Only ACTION_OUTSIDE is consumed, after dismissing the window. Every other touch
            // returns false and reaches the popup's views. Outside touches arrive because preShow
            // enables outside touch.
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                	window.dismiss();
                    return true;
                }
                return false;
            }
        });

        
        
		context = anchor.getContext();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		actionItems = new ArrayList<ActionItem>();

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = (ViewGroup) inflater.inflate(R.layout.quickbar, null);
		
		//动态为不同的气泡选择背景
		HorizontalScrollView mScroller = (HorizontalScrollView) root.findViewById(R.id.scroll);
		if(IsComeMsg)
		{
			// Received messages get the left-side bubble and sent ones the right-side bubble. Both
			// are looked up by name in the package named by MainActivity.packageNameString.
			mScroller.setBackgroundResource(context.getResources().getIdentifier("pop_back_left", "drawable", MainActivity.packageNameString));
		}else
		{
			mScroller.setBackgroundResource(context.getResources().getIdentifier("pop_back_right", "drawable", MainActivity.packageNameString));
		}

        mArrowUp = (ImageView) root.findViewById(R.id.arrow_up);
        setContentView(root);
        
        //下降的动画
        mTrackAnim = AnimationUtils.loadAnimation(context, R.anim.rail);

        mTrackAnim.setInterpolator(new Interpolator() {
            public float getInterpolation(float t) {
                // Pushes past the target area, then snaps back into place.
                // Equation for graphing: 1.2-((x*1.55)-1.1)^2
                float inner = (t * 1.55f) - 1.1f;

                // Worked values: t=0 gives 1.2-1.21=-0.01, the peak of 1.2 comes near t=0.71 where
                // inner is 0, and t=1 gives 1.2-0.2025=0.9975, so the track overshoots and settles
                // just short of full travel.
                return 1.2f - inner * inner;
            }
        });

        mTrack = (ViewGroup) root.findViewById(R.id.tracks);

        // Unless changed before show(), the style is chosen by position and the track animates.
        animStyle = ANIM_AUTO;
        animateTrack = true;        
    }
    /**
     * Closes the inner window, which is the one show() displays.
     */
    public void MyDismiss()
    {
    	this.window.dismiss();
    }

    /**
     * @param animateTrack
     *            flag to animate track.
     */
    public void animateTrack(boolean animateTrack) {
        this.animateTrack = animateTrack;
    }

    /**
     * @param animStyle
     */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    /**
     * Items are only stored here. Their views are built in createActionList, so items added after
     * a show appear on the next show.
     */
    public void addActionItem(ActionItem item) {
            this.actionItems.add(item);
    }


    public void show() {
        preShow();

		int xPos, yPos;

		int[] location = new int[2];

		this.anchor.getLocationOnScreen(location);

		// Anchor bounds in screen coordinates, used both for the x offset and to decide whether
		// the content fits above the anchor.
		Rect anchorRect =
				new Rect(location[0], location[1], location[0] + this.anchor.getWidth(), location[1]
						+ this.anchor.getHeight());

		// measure the content so we can get its dimensions before we display it.
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
        root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = root.getMeasuredHeight();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        // Received messages sit at x=10. For sent ones, a 1080-pixel-wide screen and an anchor
        // left edge of 200 give xPos 1080-200-10=870.
        if (IsComeMsg) {
			xPos = 10;
		} else {
			xPos = screenWidth - anchorRect.left - 10;
		}

        yPos = anchorRect.bottom;

        // yPos is the anchor's bottom in both branches, so the popup always opens below it. onTop
        // only becomes false when the content is taller than the space above, e.g. a height of 300
        // with the anchor top at 100.
        boolean onTop = true;
        if ((rootHeight) > anchorRect.top) {
            yPos = anchorRect.bottom;
            onTop = false;
        }
        
        setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
        
        
        // The item views are rebuilt before the window is shown, so the popup reflects the current
        // actionItems list.
        createActionList();

        // With NO_GRAVITY, xPos and yPos act as an offset from the top-left corner.
        window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos, yPos);

        if (animateTrack) {
            mTrack.startAnimation(mTrackAnim);
        }
    }

    /**
     * 显示前设置弹出窗口
     */
    protected void preShow() {
        // root is assigned in the constructor, so this check only trips if that inflation produced
        // nothing.
        if (root == null) {
            throw new IllegalStateException(context.getString(R.string.prompt_need_window_layout));
        }
        if (background == null) {
            // background is never assigned in this class, so an empty BitmapDrawable is always
            // used. It gives the window a non-null background.
            window.setBackgroundDrawable(new BitmapDrawable());
        } else {
            window.setBackgroundDrawable(background);
        }

        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        // Focus and outside-touchable together let taps outside the popup reach the touch
        // interceptor as ACTION_OUTSIDE.
        window.setFocusable(true);
        window.setOutsideTouchable(true);

        window.setContentView(root);
    }

    private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        // The arrow's measured width is valid only because show() measured root first. Example:
        // screenWidth 1080 gives quarters of 270. A centerX of 540 with a 40-pixel arrow gives
        // arrowPos 520, which lies in [270, 810) and selects the centre style.
        int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;
        
        // Any animStyle value other than the four constants leaves the window's animation
        // unchanged.
        switch (animStyle) {
            case ANIM_GROW_FROM_LEFT:
            	
            	window.setAnimationStyle(R.style.Animations_PopDownMenu_Left);
                break;

            case ANIM_GROW_FROM_RIGHT:
            	window.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
                break;

 
            case ANIM_GROW_FROM_CENTER:
            	window.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
            	break;
            	
            case ANIM_AUTO:
                // Left quarter uses the left style, the middle half uses centre, and the rest uses
                // right.
                if (arrowPos < screenWidth / 4) {
                	window.setAnimationStyle(R.style.Animations_PopDownMenu_Left);
                } else if (arrowPos >= screenWidth / 4
                        && arrowPos < 3 * (screenWidth / 4)) {
                	window.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
                } else {
                	window.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
                }

                break;
        }
    }

	private void createActionList() {
		View view;
		String title;
		Drawable icon;
		View.OnClickListener listener;

		int index = 1;
		// items from an earlier show() go first
		mTrack.removeViews(index, mTrack.getChildCount() - index);

		for (int i = 0; i < actionItems.size(); i++) {
			title = actionItems.get(i).getTitle();
			icon = actionItems.get(i).getIcon();
			listener = actionItems.get(i).getClickListener();

			view = getActionItem(title, icon, listener);

			view.setFocusable(true);
			view.setClickable(true);

			// Each view is inserted at the next index after child 0, so the on-screen order
			// matches actionItems.
			mTrack.addView(view, index);


			
			index++;
		}
	}
	

    /**
     * The same listener is attached to both the icon and the title, so a tap on either runs the
     * action. The null checks let a layout omit either view.
     */
    private View getActionItem(String title, Drawable icon, View.OnClickListener listener) {
    	//获取布局文件action_item
		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.action_item, null);
		ImageView img = (ImageView) container.findViewById(R.id.icon);
		TextView text = (TextView) container.findViewById(R.id.title);
		if (img != null) {
			img.setImageDrawable(icon);
			img.setOnClickListener(listener);
		}

		if (text != null) {
			text.setText(title);
			text.setOnClickListener(listener);
		}
		return container;
	}
}
