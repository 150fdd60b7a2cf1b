/*
 * Empty support-library fragment with no layout or behaviour of its own.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.message_display_fragment_related;

import android.support.v4.app.Fragment;

public class NoContentStreamMessageDisplayFragment extends Fragment {
}
