/*
 * Shows one chapter card's HTML in a web view and hooks the page's script calls to a CardJsCall
 * that carries the card, knowledge, course and class ids. The card and the two ids travel in the
 * arguments Bundle, so onCreateView reads them back from there; this also holds when Android
 * re-creates the fragment through its empty constructor and restores its arguments.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.utils.EditorNativeObject;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.MyWebView;
import com.elnoren.fanya.common.model.Card;

/**
 * One card of a chapter in its web view; the page's calls go to a CardJsCall. Made with no card it
 * is an empty edge page of the pager.
 */
public class CardContentFragment extends Fragment {
	private Card card;
	private String clazzId;
	private String courseId;

	/**
	 * Needed for re-creation by the system; with no arguments the fragment keeps a null card and
	 * shows only an empty page.
	 */
	public CardContentFragment() {
	}

	/**
	 * Puts the values into the arguments instead of the fields so they survive re-creation;
	 * putSerializable needs Card to be Serializable.
	 */
	public CardContentFragment(Card card, String clazzId, String courseId) {
		Bundle args = new Bundle();
		args.putSerializable("card", card);
		args.putString("clazzId", clazzId);
		args.putString("courseId", courseId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.card_content_fragment, container, false);
		MyWebView wvCard = (MyWebView) view.findViewById(R.id.wvCard);
		View progressBar = view.findViewById(R.id.progressBar);
		// Arguments are absent only when the empty constructor was used. In that case the fields
		// stay null and the card branch below is skipped.
		if (getArguments() != null) {
			card = (Card) getArguments().getSerializable("card");
			clazzId = getArguments().getString("clazzId");
			courseId = getArguments().getString("courseId");
		}
		// With no card nothing loads, so the progress bar is hidden at once.
		if (card == null) {
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			wvCard.showHtml(card.content, progressBar);
			CardJsCall jsCall = new CardJsCall(getActivity());
			jsCall.cardId = card.id;
			jsCall.knowledgeId = card.knowledgeid;
			jsCall.courseId = courseId;
			jsCall.clazzId = clazzId;
			// The ids are set before the call object is attached, so the page's first call already
			// sees them.
			EditorNativeObject.inject(wvCard).on(jsCall);
		}
		return view;
	}
}
