// The sliders (unslider) of the home page and of a gallery.

// A gallery's images, full screen, starting at the image with that index.
function buildUnsliderCSS(index) {
	var height = $(window).height();
	$('.banner li').css({ height: height + 'px', 'background-size': 'contain', 'background-position': 'center center', 'background-repeat': 'no-repeat' });
	$('.unslider-arrow').css({ position: 'absolute', top: (height / 2 - 30) + 'px', width: '40px', height: '60px', 'z-index': 20 });
	$('.banner').unslider({ index: parseInt(index, 10), nav: false, arrows: false, keys: false });
}

// The home page's slides, that tall, moving on their own.
function buildUnsliderHomeCSS(height) {
	$('.banner li').css({ height: parseInt(height, 10) + 'px' });
	$('.banner').unslider({ autoplay: true, delay: 4000, nav: false, arrows: false, keys: false });
}

// The gallery's arrows: prev_arrow and next_arrow.
function unsliderClick(id) {
	var slider = $('.banner').data('unslider');
	if (id === 'prev_arrow') {
		slider.prev();
	} else {
		slider.next();
	}
}
