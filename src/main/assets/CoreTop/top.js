// The game and app top pages over the "appTop" bridge (AppTop / GameTop).
// Packages whose down() was taken and whose download record is not there yet.
var queued = {};

function button(word, cls, action) {
	var b = document.createElement('button');
	b.textContent = word;
	b.className = cls;
	if (action) {
		b.onclick = function () { action(); callbackRefresh(); };
	} else {
		b.disabled = true;
	}
	return b;
}

function row(name, buttons) {
	var r = document.createElement('div');
	r.className = 'row';
	var label = document.createElement('span');
	label.textContent = name;
	r.appendChild(label);
	var box = document.createElement('span');
	for (var i = 0; i < buttons.length; i++) {
		box.appendChild(buttons[i]);
	}
	r.appendChild(box);
	return r;
}

function parse(json) {
	try {
		return json ? JSON.parse(json) : [];
	} catch (e) {
		return [];
	}
}

function stateButton(app) {
	var pkg = app.package_name;
	var downloading = appTop.isDownStatus(pkg);
	queued[pkg] = queued[pkg] && !downloading;
	if (appTop.isInstall(pkg)) {
		return button('打开', 'open', function () { appTop.open(pkg); });
	}
	if (appTop.isDownSuccess(pkg)) {
		return button('安装', 'install', function () { appTop.install(pkg); });
	}
	if (downloading || queued[pkg]) {
		return button('下载中', 'downloading', null);
	}
	return button('下载', 'download', function () {
		queued[pkg] = appTop.down(appTop.getAppChannelId(), appTop.getAppCid(), app.url, pkg, app.name);
	});
}

function section(title, items, buttonsOf) {
	var list = document.getElementById('lists');
	var h = document.createElement('h2');
	h.textContent = title;
	list.appendChild(h);
	if (items.length === 0) {
		var p = document.createElement('p');
		p.className = 'empty';
		p.textContent = '无';
		list.appendChild(p);
	}
	for (var i = 0; i < items.length; i++) {
		list.appendChild(row(items[i].name, buttonsOf(items[i])));
	}
}

function callbackRefresh() {
	document.getElementById('lists').innerHTML = '';
	section('推荐', parse(appTop.getCacheDefaultData()), function (app) {
		return [stateButton(app)];
	});
	if (appTop.isDownloadManage()) {
		section('下载中', parse(appTop.getDownLoadingPackages()), function (app) {
			return [button('取消', 'cancel', function () { appTop.delDownLoadingPackage(app.package_name, app.name); })];
		});
		section('已下载', parse(appTop.getNotInstallPackages()), function (app) {
			return [button('安装', 'install', function () { appTop.install(app.package_name); }),
				button('删除', 'delete', function () { appTop.delPackage(app.package_name, app.name); })];
		});
	}
}

window.onload = function () {
	document.getElementById('close').onclick = function () { appTop.close(); };
	appTop.loadSuccess();
	callbackRefresh();
};
