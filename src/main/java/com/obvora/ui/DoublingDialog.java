/*
 * Shows a popup of four stacked choices, each a button with a caption and a number on its right,
 * and reports the pick back to GameView. updateCounts fills the numbers from the board's cube
 * multiplier, goal and scores, and enables or disables the first two choices. A click stores
 * choice 1 to 4 by button id, dismisses the dialog and calls onItemChanged with 501. A dismissal
 * without a click calls onItemChanged with 502 through onDismiss. The popup theme follows whether
 * the game window is fullscreen.
 */
package com.obvora.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvora.backgammon.R;
import com.obvora.display.PlatformAdapter;
import com.obvora.widget.BorderedFrame;
import com.obvora.widget.ButtonStateDrawable;
import com.obvora.widget.ImmersiveDialog;

public class DoublingDialog extends ImmersiveDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    final PlatformAdapter game;
    private final GameView listener;
    private final BoardState gameState;
    private View[] buttons;
    private final int padding;
    private final int spacing;
    private int choice;
    private boolean answered;

    public DoublingDialog(Context context, PlatformAdapter game, GameView listener) {
        // The theme is chosen by whether the game window currently has FLAG_FULLSCREEN set.
        super(context,
                (game.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 ? R.style.Theme_Popup
                        : R.style.Theme_Popup_Fullscreen,
                game.window.getDecorView().getSystemUiVisibility()
        );
        this.listener = listener;
        this.gameState = listener.board;
        this.game = game;
        this.answered = false;
        this.padding = game.scaleValue(4);
        this.spacing = game.scaleValue(4);

        LinearLayout.LayoutParams layout;

        // view ids of the four options
        int[] cmds = {503, 504, 505, 506};

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);

        Resources res = game.activity.getResources();

        String[] texts = {
                res.getString(R.string.text_cube),
                res.getString(R.string.text_gammon),
                res.getString(R.string.text_backgammon),
                res.getString(R.string.text_match)
        };

        buttons = new View[cmds.length];

        // Options are added at full width with weight 0.2 in the order cube, gammon, backgammon,
        // match, so buttons[i], texts[i] and ids 503 to 506 share index i.
        for (int i = 0; i < buttons.length; i++) {
            View b = createOption(context, texts[i], cmds[i]);
            layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);
            panel.addView(b, layout);
            buttons[i] = b;
        }

        // DoublingDialogContent reports every touch that reaches it as consumed, so taps inside
        // the frame never count as unhandled and never dismiss the dialog.
        BorderedFrame frame = new DoublingDialogContent(this, game.activity, game);
        frame.addView(panel);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // DoublingDialogLayout re-applies the game window's fullscreen flag to this dialog on
        // every size change.
        LinearLayout outer = new DoublingDialogLayout(this, game.activity);
        outer.setGravity(Gravity.CENTER);
        // After the frame is added, focus is linked so that moving up from the first button
        // reaches the last, and moving down from the last reaches the first.
        outer.addView(frame);
        ((ChoiceCell) panel.getChildAt(0)).button
                .setNextFocusUpId(((ChoiceCell) panel.getChildAt(panel.getChildCount() - 1)).button.getId());
        ((ChoiceCell) panel.getChildAt(panel.getChildCount() - 1)).button
                .setNextFocusDownId(((ChoiceCell) panel.getChildAt(0)).button.getId());

        setContentView(outer);

        // Registers the dialog as its own dismiss listener so that onDismiss can report a
        // dismissal without a choice.
        setOnDismissListener(this);
    }

    /**
     * Builds one option cell: a full-size button with id cmd and a translucent skin sits beneath a
     * row holding the caption, which takes the spare width, and label2 on its right for the count.
     * The button takes focus from keys but not from touch.
     */
    private View createOption(Context context,
                              String text,
                              int cmd) {

        ButtonStateDrawable skin = new ButtonStateDrawable(game, Color.TRANSPARENT, 0x5FFFFFFF, Integer.MAX_VALUE);
        OptionButton cell = new OptionButton(this, context);
        cell.setPadding(padding, padding, padding, padding);
        Button button = cell.button;
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        button.setBackground(skin);
        button.setId(cmd);
        button.setOnClickListener(this);
        button.setSingleLine(false);

        LinearLayout panel = new LinearLayout(context);
        panel.setPadding(spacing, spacing, spacing, spacing);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);

        TextView label = cell.label;
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.textSize);
        label.setText(text.subSequence(0, text.length()));
        label.setSingleLine();
        label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setPadding(spacing, 0, spacing, 0);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        panel.addView(label, layout);
        panel.addView(cell.label2);

        FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        button.setLayoutParams(layout2);
        cell.addView(button);

        FrameLayout.LayoutParams layout3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        panel.setLayoutParams(layout3);

        cell.addView(panel);

        return cell;
    }

    /**
     * Styles a count label in dim white with the default typeface; the left pad of five spacings
     * sets it apart from the caption.
     */
    private TextView styleText(TextView v, String text) {
        v.setTextColor(0xAFFFFFFF);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.textSize);
        v.setText(text.subSequence(0, text.length()));
        v.setTypeface(Typeface.DEFAULT);
        v.setPadding(5 * spacing, 0, spacing, 0);

        return v;
    }

    /**
     * cmd here is an index into buttons, 0 to 3, not a view id.
     */
    private void setCount(int cmd, int count) {
        TextView v = ((OptionButton) buttons[cmd]).label2;
        styleText(v, String.valueOf(count));
    }

    public int getChoice() {
        return choice;
    }

    /**
     * Fills the counts from the cube multiplier c as c, 2c, 3c, and the points host still needs to
     * reach the goal. With c=2, goal 7 and a host score of 3, the labels read 2, 4, 6 and 4. The
     * first choice is enabled only when lastDoubled is 1, and the second only when lastDoubled is
     * below 3.
     */
    public void updateCounts(int lastDoubled) {
        int c = gameState.getCube().getMultiplier();
        // True when neither player has type 2.
        boolean c2nd = (gameState.getPlayer(0).type != 2) && (gameState.getPlayer(1).type != 2);
        setCount(0, c);
        buttons[0].setEnabled(lastDoubled == 1);
        setCount(1, c * 2);
        buttons[1].setEnabled(lastDoubled < 3);
        setCount(2, c * 3);
        // host is the opponent when c2nd holds or the opponent has type 2; otherwise it is the
        // current player.
        PlayerRecord host = c2nd ? gameState.getOpponent() : gameState.getOpponent().type == 2 ? gameState.getOpponent() : gameState.getCurrentPlayer();
        setCount(3, gameState.getGoal() - host.score);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean retval = true;
        // Back is consumed on press and release and dismisses on release, which leads onDismiss to
        // report 502.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_UP) {
                this.dismiss();
            }
        } else {
            retval = super.dispatchKeyEvent(event);
        }
        return retval;
    }

    public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        // A touch that no view handled dismisses the dialog, yet false is still returned.
        boolean retval = super.dispatchTouchEvent(event);
        if (!retval) {
            this.dismiss();
        }
        return retval;
    }

    public void onClick(View v) {
        // Set before dismissing so that onDismiss does not also report 502.
        answered = true;
        this.dismiss();
        // Maps ids 503 to 506 onto choices 1 to 4; any other id leaves choice unchanged.
        switch (v.getId()) {
            case 503:
                choice = 1;
                break;
            case 504:
                choice = 2;
                break;
            case 505:
                choice = 3;
                break;
            case 506:
                choice = 4;
                break;
        }
        listener.onItemChanged(501, findViewById(501));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, but reports 502 only when no option was clicked first.
        if (!answered) {
            listener.onItemChanged(502, findViewById(502));
        }
    }
}
