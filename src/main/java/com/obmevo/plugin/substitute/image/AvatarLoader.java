package com.obmevo.plugin.substitute.image;

import android.widget.ImageView;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.plugin.substitute.common.ImageMethod;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.squareup.picasso.Picasso;

/**
 * Shows a user's photo from the image server, or the default photo when there is none.
 */
public class AvatarLoader {

    public static void loadAvatar(ImageView view, FriendInfo friend) {
        load(view, friend == null ? null : friend.getUser_photo());
    }

    public static void loadAvatar(ImageView view, UserInfo user) {
        load(view, user == null ? null : user.getUser_photo());
    }

    /**
     * The friend's photo blurred, as the backdrop of a page header.
     */
    public static void loadHeadBackground(ImageView view, FriendInfo friend) {
        String url = toUrl(friend == null ? null : friend.getUser_photo());
        if (url == null) {
            view.setImageResource(R.drawable.pic_default_photo);
        } else {
            ImageMethod.loadByblurPicasso(view.getContext(), url, view);
        }
    }

    private static void load(ImageView view, String photo) {
        String url = toUrl(photo);
        if (url == null) {
            view.setImageResource(R.drawable.pic_default_photo);
            return;
        }
        Picasso.with(view.getContext()).load(url).placeholder(R.drawable.pic_default_photo)
                .error(R.drawable.pic_default_photo).into(view);
    }

    /**
     * A photo path is relative to the current user's image server; null when there is no photo.
     */
    private static String toUrl(String photo) {
        if (photo == null || photo.isEmpty()) {
            return null;
        }
        if (photo.startsWith("http://") || photo.startsWith("https://")) {
            return photo;
        }
        UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
        if (me == null || me.getImage_server_ip() == null) {
            return null;
        }
        return "http://" + me.getImage_server_ip() + photo;
    }
}
