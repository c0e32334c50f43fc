zizera.translations({
"dialogue":{
 "dialogue.DEFAULT_DIALOGUE_TITLE":"Entschuldigung",
 "dialogue.NO_INTERNET":"Keine Internetverbindung. Bitte erneut versuchen.",
 "dialogue.ZIZERA_UNKNOWN_ERROR":"Etwas ist schiefgelaufen. Bitte erneut versuchen."
},
"home":{"TITLE":"Startseite","WELCOME":"Willkommen"}
});
