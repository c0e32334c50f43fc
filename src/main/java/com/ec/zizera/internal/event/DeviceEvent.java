/*
 * Maps each app, page, keyboard, network and publication lifecycle constant to a dotted string
 * name. toString returns that string rather than the constant name, so string concatenation or
 * String.valueOf yields the dotted form; PAUSE, for example, gives app.pause.
 */
package com.ec.zizera.internal.event;

/**
 * Lifecycle events.
 */
public enum DeviceEvent {

	LOADED("app.loaded"),
    PAUSE("app.pause"),
    RESUME("app.resume"),

    BACKBUTTON("app.backbutton.pressed"),
    MENUBUTTON("app.menubutton.pressed"),
    SEARCHBUTTON("app.searchbutton.pressed"),
    ORIENTATIONCHANGE("app.orientation.change"),
    SETORIENTATION ("app.setOrientation"),

    ONLINE("app.online"),
    OFFLINE("app.offline"),
    DEVICE_ACTIVE("app.active"),

	PAGE_LOADED("app.page.loaded"),
    PAGE_PAUSE("app.page.pause"),
    PAGE_RESUME("app.page.resume"),

    KEYBOARD_SHOWN("app.keyboard.shown"),

    PUBLICATION_ANNOTATION("app.publication.annotation"),
    PUBLICATION_PAGE_CHANGE("app.publication.page.changed"),
    PUBLICATION_LOADED("app.publication.viewerReady"),
    PUBLICATION_ERROR("app.publication.error"),

    KEYBOARD_CLOSED("app.keyboard.closed")


    ;

    /**
     * Set once per constant by the constructor and returned unchanged by toString.
     */
    private String eventName;

    DeviceEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName;
    }
}
