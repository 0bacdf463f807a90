/*
 * Builds the XML QName for a property interface. The simple name is turned into lower camel case,
 * so FirstName becomes firstName, and it is qualified only when Namespace.Evaluator yields a
 * namespace.
 */
package com.cyderex.mf.core;

import com.google.common.base.CaseFormat;
import com.cyderex.mf.core.annotations.Namespace;

import org.dom4j.QName;

final class ModelProperties {
	
	private ModelProperties() {
	}
	
	static QName getQName(Class<? extends IModelProperty> prop) {
		String localName = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, prop.getSimpleName());
		IModelNamespace ns = Namespace.Evaluator.get(prop);
		if (ns != null) {
			return QName.get(localName, ns.getPrefix(), ns.getUri());
		}
		return QName.get(localName);
	}
	
}
