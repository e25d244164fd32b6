/*
 * The follow button of the prompt asks the system to open a fixed web page; the AlertDialog button
 * closes the prompt as usual.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.telvato.jewels.JewelsActivity;

/**
 * Follow in the follow prompt: opens the maker's page.
 */
public final class TwitterPromptFollowListener implements DialogInterface.OnClickListener
{
    /**
     * Parsed on each click; an ACTION_VIEW intent with an https Uri goes to whichever browser the
     * device has.
     */
    private static final String MAKER_URL = "https://twitter.com/telvato";

    private final JewelsActivity activity;

    public TwitterPromptFollowListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        // startActivity throws ActivityNotFoundException when no app can view the page.
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MAKER_URL)));
    }
}
