/*
 * Fills a banner page (logo, header image, title, description and footer image) from the fragment
 * arguments, laid out differently for each host app package id. The package id comes from the
 * constructor and survives recreation through the saved-instance bundle, which onCreate reads back
 * before onCreateView switches on it. onCreateView inflates the layout and looks up the five
 * views. It binds argument values only when the arguments hold enough keys; otherwise the layout
 * is returned as inflated.
 */
package app.collab;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.R;

public final class AppBannerFragment extends Fragment {
    /**
     * Selects the binding branch in onCreateView; null until the constructor sets it or onCreate
     * restores it.
     */
    private String appPackage;
    AppCompatImageView footerImage;
    AppCompatImageView headerImage;
    AppCompatImageView logoImage;
    TextView descriptionView;
    TextView titleView;

    /**
     * Used when the system recreates the fragment; appPackage then stays null until onCreate
     * restores it from the saved bundle.
     */
    public AppBannerFragment() {
    }

    public AppBannerFragment(String appPackage) {
        this.appPackage = appPackage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment gets a bundle here; a fresh one keeps the value passed to the
        // constructor.
        if (savedInstanceState != null && savedInstanceState.containsKey("app_package")) {
            this.appPackage = savedInstanceState.getString("app_package");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when null; on restore, containsKey is then true and getString returns null.
        outState.putString("app_package", this.appPackage);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.app_banner_fragment, container, false);
        this.logoImage = inflate.findViewById(R.id.banner_logo);
        this.headerImage = inflate.findViewById(R.id.banner_image);
        this.titleView = inflate.findViewById(R.id.title);
        this.descriptionView = inflate.findViewById(R.id.discription);
        this.footerImage = inflate.findViewById(R.id.book_button);
        Bundle arguments = getArguments();
        // Binding needs either content_image alone, or image, title and description together. For
        // example, arguments holding only title and description bind nothing. Keys missing under
        // the first option are read by the next lines as 0 for ints and "" for strings.
        if (arguments != null && (arguments.containsKey("content_image") || (arguments.containsKey("image") && arguments.containsKey("title") && arguments.containsKey("description")))) {
            int contentImage = arguments.getInt("content_image");
            int image = arguments.getInt("image");
            String title = arguments.getString("title", "");
            String description = arguments.getString("description", "");
            // Switching on a String throws NullPointerException when appPackage is null, so a
            // package id is needed whenever the arguments pass the check above. A package id not
            // listed here leaves every view as inflated.
            switch (this.appPackage) {
                case "com.nordevio.acmobile":
                case "com.answerconnect.mobile":
                    this.logoImage.setImageResource(image);
                    this.headerImage.setImageResource(contentImage);
                    // If either text is empty, both text views are hidden and the footer image is
                    // shown instead; the two images above are still set.
                    if (!title.equals("") && !description.equals("")) {
                        SpannableStringBuilder styledTitle = new SpannableStringBuilder();
                        styledTitle.append(title);
                        styledTitle.append(".");
                        // The span covers only the period. For
                        // example, title "Hi" becomes "Hi." with the colour on [2, 3).
                        styledTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccentACPurple)), styledTitle.length() - 1, styledTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        this.titleView.setText(styledTitle);
                        this.descriptionView.setText(description);
                        break;
                    } else {
                        this.titleView.setVisibility(View.GONE);
                        this.descriptionView.setVisibility(View.GONE);
                        this.footerImage.setVisibility(View.VISIBLE);
                        break;
                    }
                case "com.answerforce.mobile":
                    this.headerImage.setImageResource(contentImage);
                    // In these branches only the text passed through Html.fromHtml is parsed as
                    // HTML markup; the other text is shown exactly as given.
                    this.titleView.setText(Html.fromHtml(title));
                    this.descriptionView.setText(description);
                    break;
                case "com.lex.mobile":
                    this.headerImage.setImageResource(contentImage);
                    this.titleView.setText(Html.fromHtml(title));
                    this.descriptionView.setText(description);
                    break;
                case "com.wellreceived":
                case "com.nordevio.wrmobile":
                    // This branch puts content_image, not image, into the logo view and leaves the
                    // header view as inflated.
                    this.logoImage.setImageResource(contentImage);
                    this.titleView.setText(title);
                    this.descriptionView.setText(Html.fromHtml(description));
                    break;
                case "com.hellosells.mobile":
                    this.logoImage.setImageResource(image);
                    this.titleView.setText(Html.fromHtml(title));
                    this.descriptionView.setText(description);
                    break;
                case "com.serviceforge.mobile":
                    this.headerImage.setImageResource(contentImage);
                    this.titleView.setText(Html.fromHtml(title));
                    this.descriptionView.setText(description);
                    break;
                case "com.signmore.mobile":
                    // Here image, rather than content_image, goes into the header view, and no
                    // logo is set.
                    this.headerImage.setImageResource(image);
                    this.titleView.setText(title);
                    this.descriptionView.setText(Html.fromHtml(description));
                    break;
                case "com.dalsanix.aw":
                    // Unlike the earlier styled branch, there is no empty check: an empty title
                    // shows just a coloured ".".
                    SpannableStringBuilder styledTitle = new SpannableStringBuilder();
                    styledTitle.append(title);
                    styledTitle.append(".");
                    styledTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), styledTitle.length() - 1, styledTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.logoImage.setImageResource(image);
                    this.titleView.setText(styledTitle);
                    this.descriptionView.setText(description);
                    break;
            }
        }
        // Returned whether or not any branch bound values.
        return inflate;
    }
}
