function bf_trim(s) { return s.replace(/^\s+|\s+$/g, ""); }
