/*
 * Keeps a source viewer's document in step with model text, either the bound element's own text or
 * the text of its first child of a given type. Each document change is written back inside an
 * update session, and updated reads the model text back and resets the document only when it
 * differs. The binding uses no property, so isAffected reacts to text changes instead.
 */
package com.cyderex.mf.ui.widgets;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.cyderex.mf.core.IModelElement;
import com.cyderex.mf.core.IModelElementDelta;
import com.cyderex.mf.core.IModelUpdateSession;
import com.cyderex.mf.core.ModelPredicates;

import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.source.ISourceViewer;

public final class SourceViewerModelBinding extends
		WidgetModelBinding {

	private ISourceViewer sourceViewer;

	private ITextListener listener;

	private Class<? extends IModelElement> textType;

	SourceViewerModelBinding(ISourceViewer sourceViewer, boolean readOnly) {
		super(readOnly);
		if (readOnly) {
			sourceViewer.setEditable(false);
		}
		this.sourceViewer = sourceViewer;
	}

	/**
	 * When set, the text lives in a child element of this public type, created on demand, instead
	 * of in the bound element.
	 */
	public SourceViewerModelBinding textType(
			Class<? extends IModelElement> textType) {
		this.textType = textType;
		return this;
	}

	public SourceViewerModelBinding enabler(
			IWidgetModelBindingEnabler enabler) {
		setEnabler(enabler);
		return this;
	}

	@Override
	void doBind() {
		Preconditions.checkNotNull(sourceViewer);
		if (!isReadOnly()) {
			if (listener != null) {
				sourceViewer.removeTextListener(listener);
			}
			if (getModelElement() != null) {
				listener = new ITextListener() {
					public void textChanged(TextEvent event) {
						// Events not caused by a document change, such as a redraw, carry no text.
						if (event.getDocumentEvent() == null) {
							return;
						}
						IModelUpdateSession session = SourceViewerModelBinding.this
								.getModelElement().getDocument()
								.startUpdate();
						try {
							if (textType == null) {
								session.setText(
										SourceViewerModelBinding.this
												.getModelElement(),
										event.getDocumentEvent().getDocument()
												.get());
							} else {
								// Null document text is treated as empty, so it takes the removal
								// branch.
								String text = Strings.nullToEmpty(event
										.getDocumentEvent().getDocument().get());
								// Empty text removes every child of textType rather than leaving
								// an empty element.
								if (text.equals("")) {
									for (IModelElement textElem : Iterables
											.filter(SourceViewerModelBinding.this
													.getModelElement().select(
															"*"),
													ModelPredicates
															.isPublicType(textType))) {
										session.remove(textElem);
									}
								} else {
									IModelElement textElem = Iterables.find(
											SourceViewerModelBinding.this
													.getModelElement().select(
															"*"),
											ModelPredicates
													.isPublicType(textType),
											null);
									// No matching child yet, so one is created and added under the
									// bound element before its text is set.
									if (textElem == null) {
										textElem = session.create(textType);
										session.addChild(
												textElem,
												SourceViewerModelBinding.this
														.getModelElement(), null);
									}
									session.setText(textElem, text);
								}
							}
						} finally {
							SourceViewerModelBinding.this.getModelElement()
									.getDocument().endUpdate();
						}
					}
				};
				sourceViewer.addTextListener(listener);
			}
		}
	}

	@Override
	void updated() {
		String oldText = sourceViewer.getDocument().get(),
				newText = "";
		if (textType == null) {
			newText = getModelElement().getText();
		} else {
			// A missing child of textType shows as empty text.
			IModelElement textElem = Iterables.find(getModelElement().select(
					"*"), ModelPredicates.isPublicType(textType), null);
			if (textElem != null) {
				newText = textElem.getText();
			}
		}
		// Setting the document fires the text listener, which would write the same text back into
		// the model; comparing first skips that when nothing changed.
		if (!oldText.equals(newText)) {
			sourceViewer.getDocument().set(newText);
		}
	}

	@Override
	boolean isAffected(IModelElementDelta delta) {
		return delta.isTextChanged();
	}

	@Override
	void setEnabled(boolean enabled) {
		sourceViewer.setEditable(enabled);
	}

}
