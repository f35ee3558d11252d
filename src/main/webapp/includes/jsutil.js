function bf_isEmpty(value) { return null == value || 0 == String(value).length; }
