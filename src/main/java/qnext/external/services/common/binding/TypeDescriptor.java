/*
 * Pairs a Class with a name; XmlBinding instantiates the Class through its no-argument constructor
 * and matches the name against the XML root element.
 */
package qnext.external.services.common.binding;

/**
 * The descriptor of type.
 */
public class TypeDescriptor {

    private Class type;
    private String name;

    public TypeDescriptor(Class type, String name) {
        this.type = type;
        this.name = name;
    }

    public Class getType() {
        return type;
    }

    public String getName() {
        return name;
    }

} // class TypeDescriptor
