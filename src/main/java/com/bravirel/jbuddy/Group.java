package com.bravirel.jbuddy;

import com.bravirel.logging.TextUtil;

import java.util.Vector;

class Group extends Vector {
    private String name;

    Group(String name) {
        this.setName(name);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addBuddy(Buddy2 value) {
        this.addElement(value);
    }

    public void clearBuddies() {
        this.removeAllElements();
    }

    public Buddy2 removeBuddyByName(String name) {
        int debug = ProtocolConnection.debugFlag;

        Buddy2 result = null;
        boolean removed = false;
        int size = this.size();
        int i = 0;
        while(i < size) {
            result = (Buddy2)this.elementAt(i);
            if(name.equals(result.getName())) {
                removed = true;
                if(debug == 0) break;
            }
            i++;
            if(debug != 0) break;
        }
        if(removed) {
            this.removeElementAt(i);
            return result;
        } else {
            return null;
        }
    }

    public Buddy2 removeBuddy(Buddy2 source) {
        return this.removeBuddyByName(source.getName());
    }

    public Buddy2 findBuddy(String name) {
        int debug = ProtocolConnection.debugFlag;

        final String lcName = TextUtil.normalize(name);
        final String originalName = name;
        int size = this.size();
        for(int i = 0; i < size; i++) {
            Buddy2 buddy = (Buddy2)this.elementAt(i);
            String matchName;
            // entries of service id 60 are matched by the name as given
            if(buddy.getServiceId() == 60) {
                matchName = originalName;
                if(debug != 0) {
                    matchName = lcName;
                }
            } else {
                matchName = lcName;
            }
            if(matchName.equals(buddy.getName())) {
                return buddy;
            }
            if(debug != 0) break;
        }
        return null;
    }
}
