/*
 * Loads library.xml and builds a two-column SWT window of labelled widgets. One WidgetModelBinder
 * binds each widget to a library property, and the same binder is registered as the document's
 * change listener. Once every binding is declared, rebindAll points them at the root element and
 * refreshAll fills them, before the shell opens. The event loop runs until the shell is disposed,
 * by the user or by the optional timer. The document is then printed through CoreExample.toXml.
 */
package com.cyderex.mf.example;

import com.cyderex.mf.core.IModelDocument;
import com.cyderex.mf.core.ModelReader;
import com.cyderex.mf.example.LibraryModel.ILibrary;
import com.cyderex.mf.ui.editors.FormEditors;
import com.cyderex.mf.ui.viewers.ModelViewers;
import com.cyderex.mf.ui.widgets.WidgetModelBinder;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the sample library in a window whose widgets edit the model; closing the window prints the
 * edited XML. An optional argument closes it after that many seconds.
 */
public final class UiExample {

	public static void main(String[] args) throws Exception {
		IModelDocument doc = new ModelReader().loadDocument(
				Resources.asByteSource(UiExample.class.getResource("library.xml")), LibraryModel.INSTANCE);
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setText(ModelViewers.getText(ILibrary.class));
		FormEditors.setGridLayout(shell, 2);
		WidgetModelBinder binder = new WidgetModelBinder(false);
		doc.addModelChangedListener(binder);
		new Label(shell, SWT.NONE).setText("Name");
		binder.on(new Text(shell, SWT.BORDER)).property(ILibrary.Name.class);
		new Label(shell, SWT.NONE).setText("Status");
		// The combo offers "active", "underRepair" and "closed", the lower-camel spellings of the
		// ACTIVE, UNDER_REPAIR and CLOSED constants.
		binder.on(new Combo(shell, SWT.READ_ONLY)).property(ILibrary.Status.class)
				.valuesSupplier(() -> ImmutableList.of("active", "underRepair", "closed"));
		new Label(shell, SWT.NONE).setText("Open");
		// For Open, "yes" counts as checked and "no" as unchecked.
		binder.onCheckbox(new Button(shell, SWT.CHECK)).property(ILibrary.Open.class).trueValues("yes")
				.falseValues("no");
		// This rebind comes after all the on and onCheckbox calls, so every binding declared above
		// gets the root element.
		binder.rebindAll(doc.getRootElement());
		binder.refreshAll();
		shell.pack();
		shell.open();
		if (args.length > 0) {
			// The argument is in seconds and timerExec takes milliseconds, so an argument of 5
			// closes the shell after 5000 ms.
			display.timerExec(Integer.parseInt(args[0]) * 1000, shell::close);
		}
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The loop has ended, so the shell is disposed and this prints the document with whatever
		// edits were made through the widgets.
		System.out.print(CoreExample.toXml(doc));
	}
}
