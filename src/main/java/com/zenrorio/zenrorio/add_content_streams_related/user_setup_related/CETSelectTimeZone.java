package com.zenrorio.zenrorio.add_content_streams_related.user_setup_related;

import android.support.v4.app.Fragment;

/**
 * Fragment with no members of its own; all behavior comes from Fragment.
 */
public class CETSelectTimeZone extends Fragment {
    // TODO: Enable search option here in this list
}
