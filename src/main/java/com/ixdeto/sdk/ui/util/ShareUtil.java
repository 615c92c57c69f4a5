/*
 * Builds share or invitation text for a channel key by loading the app string resource whose name
 * equals the key, optionally prefixing it with model, and filling its format specifiers from
 * params. The chain of channel comparisons only decides which params values (title, link, pic,
 * user) go into String.format and in what order, so each branch must match the specifiers of its
 * resource string. getField turns absent keys or a null map into empty strings, so missing params
 * appear as blanks.
 */
package com.ixdeto.sdk.ui.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public class ShareUtil {
	
	public static String getShareContent(Context context, String channel, Map params, String model) {
		String content = "";
		// The string is looked up by name at runtime; getIdentifier returns 0 when no string with
		// that name exists, and then an empty string is returned.
		int id = context.getResources().getIdentifier(context.getPackageName() + ":string/"
				+ channel, null, null);
		if (id > 0) {
			StringBuffer buff = new StringBuffer();
			// The model prefix becomes part of the format pattern, so any '%' in it is read by
			// String.format. The weixin_friend and qq other_archived channels never get the
			// prefix.
			if (!TextUtils.isEmpty(model) && !"weixin_friend_share_other_archived".equals(channel)
					&& !"qq_share_other_archived".equals(channel)) {
				buff.append(model);
			}
			buff.append(context.getResources().getString(id));
			String str = buff.toString();

			// Example: channel qq_share_mine_brocast, model M, template "Watch %s" and title Live
			// give the pattern "MWatch %s" and the content "MWatch Live". A channel that has a
			// string resource but no branch here returns an empty string.
			if ("twitter_share_mine_brocast".equals(channel)) {
				content = String.format(str, getField(params, "title"),
						getField(params, "link"));
			} else if ("facebook_share_mine_brocast".equals(channel)) {
				// String.format ignores values beyond the template's specifiers but throws
				// MissingFormatArgumentException when the template has more specifiers than values
				// passed.
				content = String.format(str, getField(params, "title"),
						getField(params, "link"), getField(params, "pic"));
			} else if ("sina_share_mine_brocast".equals(channel)) {
				content = String
						.format(str, getField(params, "title"),
								getField(params, "link"));
			} else if ("weixin_moment_share_mine_brocast".equals(channel)) {
				// The Weixin moment brocast and prepare_brocast branches and weixin_invitation
				// pass link before title, the reverse of most other branches.
				content = String.format(str, getField(params, "link"),
						getField(params, "title"));
			} else if ("weixin_friend_share_mine_brocast".equals(channel)) {
				content = String.format(str, getField(params, "title"),
						getField(params, "link"));
			} else if ("qq_share_mine_brocast".equals(channel)) {
				content = String.format(str, getField(params, "title"));
			} else if ("twitter_share_other_archived".equals(channel)) {
				content = String
						.format(str, getField(params, "title"),
								getField(params, "user"),
								getField(params, "link"));
			} else if ("facebook_share_other_archived".equals(channel)) {
				// facebook other_archived puts user before title, while the twitter archived
				// branches place user between title and link.
				content = String.format(str, getField(params, "user"),
						getField(params, "title"));
			} else if ("sina_share_other_archived".equals(channel)) {
				content = String.format(str, getField(params, "title"));
			} else if ("weixin_moment_share_other_archived".equals(channel)) {
				content = String.format(str, getField(params, "title"));
			} else if ("weixin_friend_share_other_archived".equals(channel)) {
				content = String.format(str, getField(params, "title"));
			} else if ("qq_share_other_archived".equals(channel)) {
				content = String.format(str, getField(params, "title"));
			} else if ("twitter_share_other_brocast".equals(channel)) {
				// The other_brocast channels prepend a fixed surrogate-pair character outside the
				// format call, so it is never parsed as part of the pattern.
				content = "\ud83d\udc40"
						+ String.format(str, getField(params, "title"),
								getField(params, "link"));
			} else if ("facebook_share_other_brocast".equals(channel)) {
				content = "\ud83d\udc40"
						+ String.format(str, getField(params, "title"),
								getField(params, "link"),
								getField(params, "pic"));
			} else if ("sina_share_other_brocast".equals(channel)) {
				content = "\ud83d\udc40"
						+ String.format(str, getField(params, "user"),
								getField(params, "title"));
			} else if ("weixin_moment_share_other_brocast".equals(channel)) {
				content = "\ud83d\udc40"
						+ String.format(str, getField(params, "user"),
								getField(params, "title"));
			} else if ("weixin_friend_share_other_brocast".equals(channel)) {
				content = "\ud83d\udc40"
						+ String.format(str, getField(params, "user"),
								getField(params, "title"));
			} else if ("qq_share_other_brocast".equals(channel)) {
				content = "\ud83d\udc40"
						+ String.format(str, getField(params, "user"),
								getField(params, "title"));
			} else if ("twitter_share_mine_archived".equals(channel)) {
				content = String.format(str, getField(params, "title"),
						getField(params, "user"), getField(params, "link"));
			} else if ("facebook_share_mine_archived".equals(channel)) {
				// This template receives four values with user passed twice, so its string needs
				// four specifiers that take pic, user, user and title in this order.
				content = String.format(str, getField(params, "pic"),
						getField(params, "user"), getField(params, "user"),
						getField(params, "title"));
			} else if ("sina_share_mine_archived".equals(channel)) {
				content = String
						.format(str, getField(params, "title"),
								getField(params, "link"));
			} else if ("weixin_moment_share_mine_archived".equals(channel)) {
				content = String.format(str, getField(params, "title"));
			} else if ("weixin_friend_share_mine_archived".equals(channel)) {
				content = String.format(str, getField(params, "title"));
			} else if ("qq_share_mine_archived".equals(channel)) {
				content = String.format(str, getField(params, "title"));
			} else if ("twitter_share_mine_prepare_brocast"
					.equals(channel)) {
				content = String.format(str, getField(params, "title"),
						getField(params, "link"));
			} else if ("facebook_share_mine_prepare_brocast".equals(channel)) {
				content = String.format(str, getField(params, "title"),
						getField(params, "link"), getField(params, "pic"));
			} else if ("sina_share_mine_prepare_brocast".equals(channel)) {
				content = String
						.format(str, getField(params, "title"),
								getField(params, "link"));
			} else if ("weixin_moment_share_mine_prepare_brocast"
					.equals(channel)) {
				content = String.format(str, getField(params, "link"),
						getField(params, "title"));
			} else if ("weixin_friend_share_mine_prepare_brocast"
					.equals(channel)) {
				content = String
						.format(str, getField(params, "title"),
								getField(params, "link"));
			} else if ("qq_share_mine_prepare_brocast".equals(channel)) {
				content = String.format(str, getField(params, "title"));
			} else if ("twitter_share_other_prepare_brocast".equals(channel)) {
				content = String
						.format(str, getField(params, "title"),
								getField(params, "link"));
			} else if ("facebook_share_other_prepare_brocast".equals(channel)) {
				content = String.format(str, getField(params, "title"),
						getField(params, "link"), getField(params, "pic"));
			} else if ("sina_share_other_prepare_brocast".equals(channel)) {
				content = String
						.format(str, getField(params, "title"),
								getField(params, "link"));
			} else if ("weixin_moment_share_other_prepare_brocast".equals(channel)) {
				content = String.format(str, getField(params, "link"),
						getField(params, "title"));
			} else if ("weixin_friend_share_other_prepare_brocast".equals(channel)) {
				content = String
						.format(str, getField(params, "title"),
								getField(params, "link"));
			} else if ("qq_share_other_prepare_brocast".equals(channel)) {
				content = String.format(str, getField(params, "title"));
			} else if ("twitter_invitation".equals(channel)) {
				content = String.format(str, getField(params, "title"),
						getField(params, "link"));
			} else if ("facebook_invitation".equals(channel)) {
				content = String.format(str, getField(params, "title"),
						getField(params, "link"), getField(params, "pic"));
			} else if ("sina_invitation".equals(channel)) {
				content = String
						.format(str, getField(params, "title"),
								getField(params, "link"));
			} else if ("weixin_invitation".equals(channel)) {
				content = String.format(str, getField(params, "link"),
						getField(params, "title"));
			} else if ("weixin_friend_invitation".equals(channel)) {
				content = String
						.format(str, getField(params, "title"),
								getField(params, "link"));
			} else if ("qq_invitation".equals(channel)) {
				content = String.format(str, getField(params, "title"));
			}
		}
		return content;
	}

	/**
	 * Values are cast to String, so a non-String value under a key in use throws
	 * ClassCastException. A key mapped to null returns null, which %s prints as the text null.
	 */
	private static String getField(Map map, String field) {
		if (map != null && map.containsKey(field))
			return (String) map.get(field);
		else
			return "";
	}

}
