package com.veltera.utility;

/**
 * A qualified XML name: namespace URI and local name; defNs tells that the name took the
 * target namespace by default (it had no prefix).
 */
class QName {
    String ns;
    String name;
    boolean defNs;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QName)) {
            return false;
        }
        QName q = (QName) o;
        return name.equals(q.name) && (ns == null ? q.ns == null : ns.equals(q.ns));
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + (ns == null ? 0 : ns.hashCode());
    }

    @Override
    public String toString() {
        return ns == null ? name : "{" + ns + "}" + name;
    }
}
