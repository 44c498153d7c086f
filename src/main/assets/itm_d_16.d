{
"1":"The ultimate Ball, also found in Hoenn.",
"2":"A high-end Ball sold in Hoenn marts.",
"3":"A step up from the Poké Ball.",
"4":"The everyday Ball of Hoenn Trainers.",
"17":"Restores 20 HP.",
"26":"Restores 50 HP.",
"28":"Revives a fainted Pokémon to half HP.",
"234":"The holder regains a little HP each turn.",
"538":"Makes a not-fully-evolved holder sturdier.",
"660":"A Mega Stone for Charizard, found again in Hoenn."
}
