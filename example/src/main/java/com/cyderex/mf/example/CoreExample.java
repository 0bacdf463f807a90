/*
 * Reads a library document into the LibraryModel meta-model and prints its name, status and books.
 * It then changes the document inside one startUpdate and endUpdate pair, with a listener that
 * prints each element the change event reports. Finally it prints the document as XML. The
 * listener is added after the first printing and before the edits. UiExample also calls toXml to
 * print its edited document.
 */
package com.cyderex.mf.example;

import com.cyderex.mf.core.IModelDocument;
import com.cyderex.mf.core.IModelElement;
import com.cyderex.mf.core.IModelElementDelta;
import com.cyderex.mf.core.ModelReader;
import com.cyderex.mf.core.ModelWriter;
import com.cyderex.mf.example.LibraryModel.IBook;
import com.cyderex.mf.example.LibraryModel.ILibrary;
import com.google.common.io.ByteSource;
import com.google.common.io.CharSink;
import com.google.common.io.Files;
import com.google.common.io.Resources;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Loads a library document (the file named on the command line, or the sample), reads it through
 * the model interfaces, edits it in an update session and writes it back.
 */
public final class CoreExample {

	public static void main(String[] args) throws Exception {
		// With an argument, the first one is read as a file path; with none, the library.xml
		// resource next to this class is loaded.
		ByteSource xml = args.length > 0 ? Files.asByteSource(new File(args[0]))
				: Resources.asByteSource(CoreExample.class.getResource("library.xml"));
		IModelDocument doc = new ModelReader().loadDocument(xml, LibraryModel.INSTANCE);
		// The cast assumes that the document's root element is a library.
		ILibrary library = (ILibrary) doc.getRootElement();
		System.out.println(library.getName() + ", " + library.getStatus());
		for (IBook book : library.getBookList()) {
			System.out.println("  " + book.getTitle() + " (" + book.getYear() + ")");
		}
		doc.addModelChangedListener(event -> {
			for (IModelElement elem : event.getElements()) {
				IModelElementDelta delta = event.getDelta(elem);
				// ADDED is checked before REMOVED, and any other delta prints as changed.
				System.out.println(elem + (delta.hasKind(IModelElementDelta.ADDED) ? " added"
						: delta.hasKind(IModelElementDelta.REMOVED) ? " removed" : " changed"));
			}
		});
		doc.startUpdate();
		library.setName("Town Library");
		// The document creates the book and addBook attaches it; its year is never set here.
		IBook book = doc.create(IBook.class);
		book.setTitle("Ulysses");
		library.addBook(book);
		doc.endUpdate();
		System.out.print(toXml(doc));
	}

	static String toXml(IModelDocument doc) throws IOException {
		final StringWriter out = new StringWriter();
		// openStream always returns the same StringWriter, so once write returns, the XML is read
		// back from it.
		new ModelWriter.Builder().build().write(doc, new CharSink() {
			@Override
			public Writer openStream() {
				return out;
			}
		});
		return out.toString();
	}
}
