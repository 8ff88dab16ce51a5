/*
 * Supplies the card views for a swipeable card stack, one card per MatchesData profile.
 * CardStackAdapter calls getCardView with the model for a position. The method reuses a recycled
 * card when one is passed; otherwise it inflates layout_card_item and caches its child views in a
 * CardViewHolder tag. It then fills in the photo, the name with age, the first education and work
 * entries, and two zero-padded counts.
 */
package com.rensalix.yelli.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensalix.yelli.R;
import com.rensalix.yelli.pojo.MatchesData;
import com.rensalix.yelli.pojo.YelliEducationData;
import com.rensalix.yelli.pojo.YelliWorkData;
import com.rensalix.yelli.swipeablecards.CardStackAdapter;
import com.rensalix.yelli.utility.GlobalUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

public class CustomCardStackAdapter extends CardStackAdapter {

    public CustomCardStackAdapter(Context mContext, Collection<? extends MatchesData> objects) {
        super(mContext, objects);
    }

    /**
     * Every view is reset on each call, since a recycled card still shows the previous profile.
     */
    @Override
    protected View getCardView(int position, MatchesData model, View convertView, ViewGroup parent) {
        View row = convertView;
        CardViewHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            row = inflater.inflate(R.layout.layout_card_item, parent, false);
            holder = new CardViewHolder();

            assert row != null;
            holder.ivThumb = (ImageView) row.findViewById(R.id.iv_thumb);
            holder.tvName = (TextView) row.findViewById(R.id.tv_name);
            holder.tvAddr = (TextView) row.findViewById(R.id.tv_address);
            holder.tvDetail = (TextView) row.findViewById(R.id.tv_detail);
            holder.tvCountPhotos = (TextView) row.findViewById(R.id.tv_count_photos);
            holder.tvCountFriends = (TextView) row.findViewById(R.id.tv_count_friends);
            holder.ivStampLiked = (ImageView) row.findViewById(R.id.iv_stamp_liked);
            holder.ivStampNope = (ImageView) row.findViewById(R.id.iv_stamp_liked);

            row.setTag(holder);
        } else {
            holder = (CardViewHolder) row.getTag();
        }

        ImageLoader.getInstance().displayImage(model.getpPic(), holder.ivThumb);

        // The name is made bold through HTML, and the age follows only when it is 80 or less. Age
        // 25 gives "<b>name</b>, 25", while age 81 gives just the bold name.
        String nameText = "<b>" + model.getFirstName() + "</b>";
        if (model.getAge() <= 80)
            nameText += ", " + model.getAge();
        holder.tvName.setText(Html.fromHtml(nameText));
        ArrayList<YelliEducationData> education = model.getEducation();
        // Only the first education entry is shown. A null or empty list hides the line with
        // INVISIBLE, which keeps its layout space so the other lines don't shift.
        if (education != null && education.size() != 0) {
            YelliEducationData educationData = education.get(0);
            holder.tvAddr.setText(GlobalUtil.parseEducationRow(educationData));
            holder.tvAddr.setVisibility(View.VISIBLE);
        } else {
            holder.tvAddr.setVisibility(View.INVISIBLE);
        }
        // Follows the same rule as education: only the first work entry is shown, and the line is
        // hidden with its space kept when there is none.
        ArrayList<YelliWorkData> work = model.getWork();
        if (work != null && work.size() != 0) {
            YelliWorkData workData = work.get(0);
            holder.tvDetail.setText(GlobalUtil.parseWorkExperienceRow(workData));
            holder.tvDetail.setVisibility(View.VISIBLE);
        } else {
            holder.tvDetail.setVisibility(View.INVISIBLE);
        }
        // Both counts arrive as strings. Integer.parseInt throws NumberFormatException on null or
        // non-numeric text, which aborts building this card.
        int imageCount = Integer.parseInt(model.getImageCount());
        // The "00" pattern pads to at least two digits: 3 becomes "03", 12 stays "12" and 123
        // stays "123".
        DecimalFormat formatter = new DecimalFormat("00");
        holder.tvCountPhotos.setText(formatter.format(imageCount));
        holder.tvCountFriends.setText(formatter.format(Integer.parseInt(model.getSharedFriends())));
        return row;
    }

    /**
     * Being static, it holds no reference to the adapter. One instance is kept as each card row's
     * tag.
     */
    public static class CardViewHolder {
        public ImageView ivThumb, ivStampLiked, ivStampNope;
        public TextView tvName;
        public TextView tvAddr;
        public TextView tvDetail;
        public TextView tvCountPhotos;
        public TextView tvCountFriends;
    }

}
