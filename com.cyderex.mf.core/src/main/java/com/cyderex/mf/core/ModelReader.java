/*
 * Parses XML from byte or character sources into model documents bound to a meta-model, or creates
 * a new document with one root element. Each load opens the source and parses it with a fresh
 * SAXReader that has external entities turned off and uses the meta-model's document factory. It
 * then passes the DOM to newDocument, which checks the factory, runs the optional pre-visitor and
 * wraps the DOM.
 */
package com.cyderex.mf.core;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteSource;
import com.google.common.io.CharSource;
import com.cyderex.commons.base.io.Closeables2;
import com.cyderex.commons.dom4j.FastDocument;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.annotation.Nullable;
import javax.annotation.WillNotClose;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Visitor;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public final class ModelReader {
    /**
     * Optional visitor run over each DOM before it is wrapped; null skips the visit.
     */
    private Visitor preVisitor;
    
    public ModelReader() {
        this(null);
    }
    
    public ModelReader(@Nullable Visitor preVisitor) {
        this.preVisitor = preVisitor;
    }

    /**
     * Opens the stream, parses it through the private overload and closes it in the finally block
     * whether parsing succeeds or throws.
     */
    public IModelDocument loadDocument(ByteSource input, IMetaModel metaModel) 
            throws DocumentException, IOException {
        InputStream in = null;
        try {
            in = input.openStream();
            return loadDocument(in, metaModel);
        } finally {
            Closeables2.closeQuietly(in);
        }
    }

    public IModelDocument loadDocumentFromReader(CharSource input, IMetaModel metaModel) 
            throws DocumentException, IOException {
        Reader in = null;
        try {
            in = input.openStream();
            return loadDocument(in, metaModel);
        } finally {
            Closeables2.closeQuietly(in);
        }
    }
    
    private IModelDocument loadDocument(@WillNotClose InputStream input, IMetaModel metaModel) 
            throws DocumentException, IOException {
        SAXReader reader = new SAXReader();
        disableExternalEntities(reader);
        // Parsing with this factory is what lets the identity check in newDocument pass for loaded
        // documents.
        reader.setDocumentFactory(Models.getXmlDocumentFactory(metaModel));
        Document domDoc = reader.read(input);
        return newDocument(domDoc, metaModel);
    }

    private IModelDocument loadDocument(@WillNotClose Reader input, IMetaModel metaModel) 
            throws DocumentException, IOException {
        SAXReader reader = new SAXReader();
        disableExternalEntities(reader);
        reader.setDocumentFactory(Models.getXmlDocumentFactory(metaModel));
        Document domDoc = reader.read(input);
        return newDocument(domDoc, metaModel);
    }

    /* prevents the parser from resolving external entities */
    private static void disableExternalEntities(SAXReader reader) throws DocumentException {
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
    }

    public IModelDocument newDocument(Document doc, IMetaModel metaModel) {
        // A DOM that is not a FastDocument fails here with IllegalArgumentException, before the
        // cast below runs.
        Preconditions.checkArgument(doc instanceof FastDocument);
        Preconditions.checkNotNull(metaModel);
        // Compared by identity, so a DOM built by any other factory instance is rejected.
        Preconditions.checkArgument(
                ((FastDocument) doc).getFastDocumentFactory() == Models.getXmlDocumentFactory(metaModel),
                "document factories don't match");
        if (preVisitor != null) {
            // Runs before wrapping, so the visitor's changes to the DOM are already in place when
            // ModelDocument is built.
            doc.accept(preVisitor);
        }
        return new ModelDocument(doc, metaModel);
    }

    public <T extends IModelElement> IModelDocument newDocument(Class<T> rootType, IMetaModel metaModel) {
        // Built from the same factory that newDocument compares against; the root element gets the
        // QName that the meta-model's element factory gives rootType.
        Document doc = Models.getXmlDocumentFactory(metaModel).createDocument();
        ModelElementFactory factory = MetaModelRegistry.getModelElementFactory(metaModel);
        doc.addElement(factory.getQName(rootType));
        return newDocument(doc, metaModel);
    }

}
