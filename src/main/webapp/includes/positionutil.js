function bf_left(element) { var x = 0; for (; element; element = element.offsetParent) x += element.offsetLeft; return x; }
