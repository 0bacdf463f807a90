/*
 * Binds real SWT widgets in a Shell to a document loaded from a small WebPage XML, and checks both
 * directions. Widget events write property values into the model. Model changes reach the widgets
 * through the WidgetModelBinder, registered as the document's change listener. Each test builds
 * its widgets on a shell and document of its own: setUp makes an editable binder and tearDown
 * disposes the shell. Widget events are fired by hand with notifyListeners, so no user input or
 * event loop is needed.
 */
package com.cyderex.mf.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyderex.mf.core.IMetaModel;
import com.cyderex.mf.core.IModelDocument;
import com.cyderex.mf.core.IModelElement;
import com.cyderex.mf.core.IModelNamespace;
import com.cyderex.mf.core.IModelProperty;
import com.cyderex.mf.core.IModelUpdateSession;
import com.cyderex.mf.core.ModelReader;
import com.cyderex.mf.ui.editors.FormEditors;
import com.cyderex.mf.ui.viewers.ModelViewers;
import com.cyderex.mf.ui.widgets.HyperlinkModelBinding;
import com.cyderex.mf.ui.widgets.TextModelBinding;
import com.cyderex.mf.ui.widgets.WidgetModelBinder;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharSource;

import java.util.Collections;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Real SWT widgets bound to a loaded document, the binder added as the document's listener.
 */
public class UiTest {

	/**
	 * Its six properties have no getters; tests read them with getStringValue.
	 */
	public interface IWebPage extends IModelElement {
		interface Name extends IModelProperty {}

		interface Title extends IModelProperty {}

		interface Kind extends IModelProperty {}

		interface Visible extends IModelProperty {}

		interface Layout extends IModelProperty {}

		interface Link extends IModelProperty {}
	}

	/**
	 * Script appears in the XML as the page's child, while Note elements are created only by the
	 * source viewer test.
	 */
	public interface IScript extends IModelElement {}

	public interface INote extends IModelElement {}

	/**
	 * Has no namespaces; its three public types cover the page, its Script child and the Note
	 * children.
	 */
	enum UiModel implements IMetaModel {
		INSTANCE;

		public String getId() {
			return "ui";
		}

		public Iterable<Class<? extends IModelElement>> getPublicTypes() {
			return ImmutableList.of(IWebPage.class, IScript.class, INote.class);
		}

		public Iterable<? extends IModelNamespace> getNamespaces() {
			return Collections.emptyList();
		}
	}

	private Shell shell;

	private IModelDocument doc;

	private IModelElement page;

	private WidgetModelBinder binder;

	@Before
	public void setUp() throws Exception {
		shell = new Shell(Display.getDefault());
		// Title is absent from the XML, so it reads as an empty string.
		doc = new ModelReader().loadDocumentFromReader(CharSource.wrap("<WebPage name='Home' kind='a'"
				+ " visible='true' layout='table' link='http://x'><Script name='S'>x</Script></WebPage>"),
				UiModel.INSTANCE);
		page = doc.getRootElement();
		binder = binder(false);
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	/**
	 * Registering the binder as a listener is what lets model changes reach bound widgets; a
	 * read-only binder gets its own registration.
	 */
	private WidgetModelBinder binder(boolean readOnly) {
		WidgetModelBinder binder = new WidgetModelBinder(readOnly);
		doc.addModelChangedListener(binder);
		return binder;
	}

	/**
	 * Opens and closes a one-off session so that endUpdate fires the event the binder reacts to.
	 */
	private void set(IModelElement elem, Class<? extends IModelProperty> prop, String value) {
		doc.startUpdate().setProperty(elem, prop, value);
		doc.endUpdate();
	}

	private static void type(Text text, String value) {
		text.setText(value);
		// setText alone writes nothing, because text bindings write on key release, so a KeyUp is
		// fired.
		text.notifyListeners(SWT.KeyUp, new Event());
	}

	private static void select(Button button, boolean selected) {
		button.setSelection(selected);
		// Buttons write on Selection, so the event is fired after changing the state.
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void textWritesOnKeyReleaseAndShowsModelChanges() {
		Text name = new Text(shell, SWT.BORDER), title = new Text(shell, SWT.BORDER);
		binder.on(name).property(IWebPage.Name.class).bind(page);
		// The supplier gives the text shown while the property is empty, without writing it to the
		// model.
		binder.on(title).property(IWebPage.Title.class).valueSupplier(() -> "Untitled").bind(page);
		binder.refreshAll();
		assertEquals("Home", name.getText());
		assertEquals("Untitled", title.getText());
		assertEquals("", page.getStringValue(IWebPage.Title.class));
		// Writes at once, with no session opened by the test.
		type(name, "Away");
		assertEquals("Away", page.getStringValue(IWebPage.Name.class));
		set(page, IWebPage.Name.class, "News");
		// This change comes from the model and reaches the widget through the change event.
		assertEquals("News", name.getText());
	}

	@Test
	public void aReadOnlyBinderNeverWrites() {
		Text name = new Text(shell, SWT.BORDER);
		// A read-only binder never writes and makes the text uneditable.
		binder(true).on(name).property(IWebPage.Name.class).bind(page);
		type(name, "Away");
		assertEquals("Home", page.getStringValue(IWebPage.Name.class));
		assertFalse(name.getEditable());
	}

	@Test
	public void hideDisabledHidesAnEmptyTextAndItsControls() {
		Text title = new Text(shell, SWT.BORDER), name = new Text(shell, SWT.BORDER);
		Label caption = new Label(shell, SWT.NONE);
		// Both enablers return false. The empty title is hidden with its caption, while the name,
		// which holds 'Home', stays visible but uneditable.
		TextModelBinding titleBinding = binder.on(title).property(IWebPage.Title.class).enabler(e -> false);
		titleBinding.hideDisabled(caption);
		titleBinding.bind(page);
		TextModelBinding nameBinding = binder.on(name).property(IWebPage.Name.class).enabler(e -> false);
		nameBinding.hideDisabled();
		nameBinding.bind(page);
		binder.refreshAll();
		assertFalse(title.getVisible());
		assertFalse(caption.getVisible());
		assertTrue(name.getVisible());
		assertFalse(name.getEditable());
	}

	@Test
	public void combosTakeItemsFromTheSupplierAndWriteTheSelection() {
		Combo combo = new Combo(shell, SWT.READ_ONLY);
		CCombo ccombo = new CCombo(shell, SWT.READ_ONLY);
		// Items come from the supplier, and the current value 'a' is selected.
		binder.on(combo).property(IWebPage.Kind.class).valuesSupplier(() -> ImmutableList.of("a", "b")).bind(page);
		binder.on(ccombo).property(IWebPage.Layout.class).valuesSupplier(() -> ImmutableList.of("table", "grid"))
				.bind(page);
		binder.refreshAll();
		assertArrayEquals(new String[] { "a", "b" }, combo.getItems());
		assertEquals("a", combo.getText());
		assertArrayEquals(new String[] { "table", "grid" }, ccombo.getItems());
		assertEquals("table", ccombo.getText());
		// Selecting index 1 writes that item's text into the model, here 'b' and 'grid'.
		combo.select(1);
		combo.notifyListeners(SWT.Selection, new Event());
		ccombo.select(1);
		ccombo.notifyListeners(SWT.Selection, new Event());
		assertEquals("b", page.getStringValue(IWebPage.Kind.class));
		assertEquals("grid", page.getStringValue(IWebPage.Layout.class));
	}

	@Test
	public void checkboxWritesTheFirstValueAndReadsAnyListedOne() {
		Button check = new Button(shell, SWT.CHECK);
		// Any listed value reads as its state, while writing uses the first value of each list.
		binder.onCheckbox(check).property(IWebPage.Visible.class).trueValues("yes", "true")
				.falseValues("no", "false").bind(page);
		binder.refreshAll();
		// The model's 'true' is a listed true value, so the box is checked.
		assertTrue(check.getSelection());
		select(check, false);
		assertEquals("no", page.getStringValue(IWebPage.Visible.class));
		select(check, true);
		assertEquals("yes", page.getStringValue(IWebPage.Visible.class));
		set(page, IWebPage.Visible.class, "maybe");
		// 'maybe' is in neither list and shows as unchecked.
		assertFalse(check.getSelection());
	}

	@Test
	public void radioWritesItsFirstValueAndShowsAnyListedOne() {
		Button listed = new Button(shell, SWT.RADIO), free = new Button(shell, SWT.RADIO);
		// Both radios share Layout; 'table' is in the first list, so that radio is selected.
		binder.onRadio(listed).property(IWebPage.Layout.class).values("grid", "table").bind(page);
		binder.onRadio(free).property(IWebPage.Layout.class).values("free").bind(page);
		binder.refreshAll();
		assertTrue(listed.getSelection());
		assertFalse(free.getSelection());
		select(listed, false);
		// Selecting free writes 'free', and the model event then clears the other radio.
		select(free, true);
		assertEquals("free", page.getStringValue(IWebPage.Layout.class));
		assertFalse(listed.getSelection());
		// Reselecting writes the first listed value, 'grid', not the former 'table'.
		select(listed, true);
		assertEquals("grid", page.getStringValue(IWebPage.Layout.class));
		assertFalse(free.getSelection());
	}

	@Test
	public void labelShowsItsFunctionAfterAnyChangeOfItsElement() {
		Label label = new Label(shell, SWT.NONE);
		// The function reads both a property and the text, and the label is refreshed after any
		// change to the element, text included.
		binder.on(label).function(e -> e.getStringValue(IWebPage.Name.class) + "/" + e.getText()).bind(page);
		binder.refreshAll();
		assertEquals("Home/", label.getText());
		doc.startUpdate().setText(page, "body");
		doc.endUpdate();
		assertEquals("Home/body", label.getText());
	}

	@Test
	public void hyperlinkKeepsTheValueAsDataAndHidesWhenDisabled() {
		Hyperlink link = new Hyperlink(shell, SWT.NONE);
		Label caption = new Label(shell, SWT.NONE);
		// The enabler disables the link once its value is empty.
		HyperlinkModelBinding binding = binder.on(link).property(IWebPage.Link.class)
				.enabler(e -> !e.getStringValue(IWebPage.Link.class).isEmpty());
		binding.hideDisabled(caption);
		binding.bind(page);
		binder.refreshAll();
		// The value is kept as the link's data.
		assertEquals("http://x", link.getData());
		assertTrue(link.getVisible());
		set(page, IWebPage.Link.class, "");
		// Emptying the value hides both the link and its caption.
		assertEquals("", link.getData());
		assertFalse(link.getVisible());
		assertFalse(caption.getVisible());
	}

	@Test
	public void sourceViewerEditsOwnTextOrAChildOfTextType() {
		IModelElement script = page.selectSingle("Script");
		SourceViewer own = new SourceViewer(shell, null, SWT.NONE), notes = new SourceViewer(shell, null, SWT.NONE);
		own.setDocument(new Document());
		notes.setDocument(new Document());
		// Without a text type, the viewer edits the script element's own text.
		binder.on(own).bind(script);
		// With INote as the text type, the viewer edits the text of a Note child of the page.
		binder.on(notes).textType(INote.class).bind(page);
		binder.refreshAll();
		assertEquals("x", own.getDocument().get());
		own.setRedraw(false);
		own.setRedraw(true);
		own.getDocument().set("y");
		assertEquals("y", script.getText());
		// Setting text creates a Note child when none exists.
		notes.getDocument().set("hello");
		IModelElement note = page.selectSingle("Note");
		assertEquals("hello", note.getText());
		// Later edits reuse the same Note rather than adding another.
		notes.getDocument().set("bye");
		assertEquals(1, page.select("Note").size());
		assertEquals("bye", note.getText());
		// Empty text removes the Note element.
		notes.getDocument().set("");
		assertNull(page.selectSingle("Note"));
	}

	@Test
	public void binderRefreshesOnlyAffectedBindingsAndRebinds() {
		IModelElement script = page.selectSingle("Script");
		Text name = new Text(shell, SWT.BORDER), kind = new Text(shell, SWT.BORDER),
				scriptName = new Text(shell, SWT.BORDER);
		Combo disabled = new Combo(shell, SWT.NONE);
		// bind does not fill the widget; only refreshAll, or a change event for the bound element
		// and property, does.
		binder.on(name).property(IWebPage.Name.class).bind(page);
		binder.on(kind).property(IWebPage.Kind.class).bind(page);
		binder.on(scriptName).property(IWebPage.Name.class).bind(script);
		binder.on(disabled).property(IWebPage.Kind.class).valuesSupplier(() -> ImmutableList.of("a"))
				.enabler(e -> false).bind(page);
		set(page, IWebPage.Name.class, "News");
		assertEquals("News", name.getText());
		// The kind text and the script's name stay empty because the event touched neither that
		// property nor that element.
		assertEquals("", kind.getText());
		assertEquals("", scriptName.getText());
		binder.refreshAll();
		assertEquals("a", kind.getText());
		assertEquals("S", scriptName.getText());
		// An enabler that returns false disables the combo.
		assertFalse(disabled.getEnabled());
		// Moves every binding onto the script, so name now shows the script's Name, 'S'.
		binder.rebindAll(script);
		binder.refreshAll();
		assertEquals("S", name.getText());
		// After unbindAll, typing writes nowhere: neither element's Name changes.
		binder.unbindAll();
		type(name, "Away");
		assertEquals("S", script.getStringValue(IWebPage.Name.class));
		assertEquals("News", page.getStringValue(IWebPage.Name.class));
	}

	@Test
	public void layoutHelpersAndViewerText() {
		// Sets a GridLayout with the given column count and the margin constants of FormEditors.
		FormEditors.setGridLayout(shell, 2);
		GridLayout grid = (GridLayout) shell.getLayout();
		assertEquals(2, grid.numColumns);
		assertEquals(FormEditors.GRID_LEFT_MARGIN, grid.marginLeft);
		assertEquals(FormEditors.GRID_RIGHT_MARGIN, grid.marginRight);
		assertEquals(FormEditors.GRID_TOP_MARGIN, grid.marginTop);
		// The sash border variant uses negative left and right margins.
		FormEditors.setGridLayoutSashBorder(shell, 3);
		grid = (GridLayout) shell.getLayout();
		assertEquals(3, grid.numColumns);
		assertEquals(-2, grid.marginLeft);
		assertEquals(-11, grid.marginRight);
		// TableWrapLayout uses the same horizontal spacing as the grid.
		FormEditors.setTableWrapLayout(shell, 4);
		TableWrapLayout wrap = (TableWrapLayout) shell.getLayout();
		assertEquals(4, wrap.numColumns);
		assertEquals(12, wrap.topMargin);
		assertEquals(6, wrap.leftMargin);
		assertEquals(FormEditors.GRID_HORIZONTAL_SPACING, wrap.horizontalSpacing);
		// The type name IWebPage becomes the label 'Web Page'.
		assertEquals("Web Page", ModelViewers.getText(IWebPage.class));
	}
}
